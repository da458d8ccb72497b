/*
 * Shows a schedule response on the course screen: the venue line in tv_address, the refilled
 * schedule list and a tap handler on that line that offers navigation in a map app. The
 * MapTypeDialog reports a code string that selects Baidu, Gaode or Tencent. An expired token
 * clears the saved login and opens the login screen.
 */
package com.garbenor.wepark.ui.course

import android.widget.TextView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.MapTypeDialog
import com.garbenor.wepark.network.entity.WeeksOfCourseDetails
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.ThirdPartyMapsGuide
import com.garbenor.wepark.utils.formatDistance
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.jetbrains.anko.internals.AnkoInternals

class GetScheduleSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val courseFragment: CourseFragment
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        val result = data as WeeksOfCourseDetails?
        result?.also {
            // The text is the name, two spaces, the distance turned into a string and passed
            // through formatDistance, then the km suffix.
            courseFragment.view!!.findViewById<TextView>(R.id.tv_address).text = "${it.name}  ${formatDistance(it.distance.toString())}km"
            courseFragment.scheduleList.clear()
            // A null data list clears the schedule without adding anything.
            courseFragment.scheduleList.addAll(it.data?: ArrayList())
            courseFragment.scheduleAdapter.notifyDataSetChanged()
            // The listener is set again on every success, so it uses the latest result captured as
            // it, and the clicked view argument is ignored. The dialog is built only when lat is
            // non-empty, so otherwise a tap does nothing.
            courseFragment.view!!.findViewById<TextView>(R.id.tv_address).setOnClickListener { _ ->
                if(it.lat.isNotEmpty()) {
                    // let the user pick a map app for navigation
                    val bottomDialog = MapTypeDialog()
                    bottomDialog.callback = object : StringCallback {
                        override fun onResult(rst: String) {
                            if (rst == "b") {
                                ThirdPartyMapsGuide.goToBaiduActivity(
                                    courseFragment.requireContext(),
                                    it.name,
                                    it.lon.toDouble(),
                                    it.lat.toDouble()
                                )
                            } else if (rst == "a") {
                                ThirdPartyMapsGuide.goToGaoDeMap(
                                    courseFragment.requireContext(),
                                    it.name,
                                    it.lon,
                                    it.lat
                                )
                            } else {
                                ThirdPartyMapsGuide.goToTencentMap(
                                    courseFragment.requireContext(),
                                    it.name,
                                    it.lon.toDouble(),
                                    it.lat.toDouble()
                                )
                            }
                        }
                    }
                    // The dialog is shown on the fragment's child fragment manager under the tag
                    // map.
                    bottomDialog.showAllowingStateLoss(courseFragment.childFragmentManager, "map")

                }
            }
        }
    }

    override fun isShowToast(): Boolean = showToast

    override fun onError(code: Int, msg: String) {
        // TOKEN_INVALID skips the base handler, other codes go to super.onError, and the dialog is
        // dismissed either way.
        if(msg == "TOKEN_INVALID"){
            // session expired: clear the login state and go back to login
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(fragment.requireActivity(), LoginActivity::class.java, emptyArray())
        }else{
            super.onError(code, msg)
        }
        fragment.dismissDialog()
    }

}
