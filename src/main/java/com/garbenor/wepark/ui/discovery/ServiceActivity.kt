/*
 * Hosts two tabs, notices and common questions, in a view pager. Its header button fetches the
 * customer service phone list, which ServiceCallSubscriber shows as a dialog. The starting tab
 * comes from the "index" intent extra.
 */
package com.garbenor.wepark.ui.discovery

import androidx.fragment.app.Fragment
import android.widget.ImageView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_tab_list.*

class ServiceActivity : TransparentStatusBarActivity() {
    override fun initClick() {
        findViewById<ImageView>(R.id.iv_button).clickDelay {
            HttpManager.customerList()
                    .defaultScheduler()
                    .subscribe(ServiceCallSubscriber(this, true, this, this))
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

    override fun initView() {
        iv_button.visible()
        val list = ArrayList<Fragment>()
        list.add(NoticeFragment())
        list.add(QuestionFragment())
        // The two titles are matched to the fragments by position: the notice list first, then the
        // questions.
        tab_top.setViewPager(view_pager, arrayOf("公告列表", "常见问题"), this, list)
        tab_top.currentTab = index
    }

    // A missing "index" extra falls back to 0, which selects the notice tab.
    private val index by lazy { intent.getIntExtra("index", 0) }

}
