/*
 * Shows a paged list of reservation records for one student, filtered by the type code passed in
 * the arguments, and loads each page through HttpManager.stuAppointList. Pull-to-refresh resets
 * page to 1 and load-more raises it. GetDataSubscriber then reads and writes page, list and
 * adapter to merge results or roll back after a failure. The student id, time and search values
 * come from the host ReserveRecordActivity, so the fragment must be attached to that activity.
 */
package com.garbenor.wepark.ui.course

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.ReserveRecord
import com.garbenor.wepark.ui.course.adapter.ReserveRecordAdapter
import kotlinx.android.synthetic.main.layout_common_list.*

class ReserveRecordFragment : BaseFragment() {
    companion object {
        const val TYPE_ALL = 0
        const val TYPE_UN_STUDY = 1
        const val TYPE_FINISH = 2
        const val TYPE_CANCELED = 3
        /**
         * The type is stored in the arguments bundle under "type" so that it survives when the
         * fragment is recreated.
         */
        fun newInstance(type: Int): ReserveRecordFragment {
            val fragment = ReserveRecordFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }

    override fun contentViewId() = R.layout.layout_common_list

    // This field is shared with GetDataSubscriber, which clears the list when it is 1 and
    // decrements it after a failed load.
    var page = 1
    private val type by lazy {
        arguments?.getInt("type", 0) ?: TYPE_ALL
    }
    val list = ArrayList<ReserveRecord>()
    val adapter = ReserveRecordAdapter(list)
    // The cast throws if another activity hosts the fragment, and a null id becomes an empty
    // string.
    private val stuId by lazy {
        (requireActivity() as ReserveRecordActivity).id ?: ""
    }

    override fun onFirstVisibleToUser() {
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        adapter.stuId = stuId
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request, so a failed load of page 3 is stepped back to
            // 2 and the next pull asks for 3 again.
            page++
            getData()
        }
        getData()
    }

    fun refresh() {
        // autoRefresh fires the refresh listener above, which resets page to 1 and reloads.
        refreshLayout.autoRefresh()
    }

    private fun getData() {
        val activity = requireActivity() as ReserveRecordActivity
        // time and search are read on every call, so changes made in the activity apply to the
        // next request.
        HttpManager.stuAppointList(page, stuId, type, activity.time, activity.search)
            .defaultScheduler()
            .subscribe(GetDataSubscriber(this, true))
    }
}
