/*
 * Shows one tab's coupon list, loaded by HttpManager.queryCouponPackage and filtered by this
 * fragment's type and by the host activity's status. The type comes from the arguments bundle that
 * newInstance writes. On first visibility the fragment sets up the refresh layout, the list and
 * the item callback, then loads once. Later reloads go through autoRefresh, whose listener calls
 * getData, and each result replaces the whole list. A TOKEN_INVALID error clears the stored login
 * and opens LoginActivity.
 */
package com.garbenor.wepark.ui.welfare

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckShopsDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.welfare.adapter.CouponDetailAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.layout_common_list.*

import org.jetbrains.anko.internals.AnkoInternals

class CouponFragment:BaseFragment() {

    /**
     * Falls back to 0, which is TYPE_ALL, when no arguments or no "type" key are present.
     */
    private val type by lazy{
        this.arguments?.getInt("type",0)?:0
    }

    companion object {
        fun newInstance(type:Int): CouponFragment {

            val fragment = CouponFragment()
            fragment.arguments= bundleOf("type" to type)
            return fragment
        }

        const val TYPE_ALL=0//全部
        const val TYPE_FULL=1//满减券
        const val TYPE_MONEY=2//代金券
        const val TYPE_FREE=3//体验券
        const val TYPE_DISCOUNT=4//抵扣券
    }
    override fun contentViewId(): Int = R.layout.layout_common_list

    /**
     * The adapter holds this same list instance, so clearing and refilling it and then notifying
     * updates the view.
     */
    val list= arrayListOf<Coupon>()
    val adapter= CouponDetailAdapter(list)
    override fun onFirstVisibleToUser() {
        // Each request returns the whole list, so only pull-to-refresh is enabled and load-more is
        // turned off.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            getData()
        }
        rv_list.layoutManager=LinearLayoutManager(requireContext())
        rv_list.adapter=adapter
        adapter.callback = object:StringCallback {
            override fun onResult(rst: String) {
                // The adapter reports the tapped item's position as a string, which is used as an
                // index into list.
                val index = rst.toInt()
                val coupon = list[index]//适用门店
                // useCondition "3" opens the shop dialog with mode 2, and "2" opens it with mode
                // 3. Any other condition opens nothing.
                if (coupon.useCondition == "3") {
                    CheckShopsDialog.show(childFragmentManager, coupon.cityOrStore?:"",2)
                } else if(coupon.useCondition=="2"){
                    CheckShopsDialog.show(childFragmentManager, coupon.cityOrStore?:"",3)
                }
            }

        }

        getData()
    }

    fun refresh(){
        refreshLayout.autoRefresh()
    }

    private fun getData(){
        // The cast requires the host to be CouponActivity. Type 0 is sent as null, so the query
        // covers all types.
        HttpManager.queryCouponPackage((requireActivity() as CouponActivity).state, if(type==0)null else type)
            .defaultScheduler().subscribe(object : ResultDataSubscriber<List<Coupon>>(this@CouponFragment) {
                override fun onSuccess(msg: String?, data: List<Coupon>?) {
                    this@CouponFragment.dismissDialog()
                    refreshLayout.finishRefresh()
                    this@CouponFragment.list.clear()
                    // A null data result empties the list instead of keeping the old coupons.
                    this@CouponFragment.list.addAll(data?: arrayListOf())
                    adapter.notifyDataSetChanged()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // This case skips the default error handling. It removes the saved token and
                    // userId, calls the application's exit, then starts LoginActivity.
                    if (msg=="TOKEN_INVALID"){
                        refreshLayout.finishRefresh(false)
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as WeparkApplication).exit()
                        AnkoInternals.internalStartActivity(requireActivity(), LoginActivity::class.java, emptyArray())
                    }else{
                        super.onError(code, msg)
                        refreshLayout.finishRefresh(false)
                    }
                    // Runs after both branches, so the loading dialog is closed on every error.
                    this@CouponFragment.dismissDialog()
                }
            })
    }
}
