/*
 * Shows a student's evaluations in a pull-to-refresh list. initView attaches the list and adapter
 * to the RecyclerView, turns off load-more, and loads once right away; each pull-to-refresh loads
 * again. EvaluationRequestSubscriber writes the results straight into the public list and adapter
 * fields.
 */
package com.garbenor.wepark.ui.course

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.defaultScheduler
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Evaluation
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.adapter.EvaluationAdapter

class EvaluationActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.layout_common_list
    }

    /**
     * A missing "stuId" extra becomes an empty string rather than null.
     */
    private val stuId by lazy { intent.getStringExtra("stuId") ?: "" }
    override fun initClick() {

    }
    /**
     * The adapter holds this same list instance, so the subscriber's in-place clear and addAll
     * show up after notifyDataSetChanged.
     */
    val list = arrayListOf<Evaluation>()
    val adapter = EvaluationAdapter(list)
    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getEvaluations()
        }
        getEvaluations()
    }

    private fun getEvaluations() {
        // This activity is passed as the base activity, the request helper and the list owner, and
        // toasts are turned on.
        HttpManager.stuComment(stuId)
            .defaultScheduler()
            .subscribe(EvaluationRequestSubscriber(this, true, this, this, this))
    }
}
