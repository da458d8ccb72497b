/*
 * Handles the store query that ChooseShopDialog.getShop starts. It refills the dialog's shop list
 * and shop-name list together and then shows the list. Errors with codes 700 or 600 clear login
 * data and open LoginActivity, while other errors go to the base class; dismissDialog runs on both
 * paths.
 */
package com.garbenor.wepark.dialog

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.dialog_shop_choose.*
import org.jetbrains.anko.startActivity

class ChooseShopStoreSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val dialog: ChooseShopDialog
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        val list = data as ArrayList<CommonData>?
        dialog.shops.clear()
        dialog.shopStrings.clear()
        dialog.shops.addAll(list ?: arrayListOf())
        dialog.shopStrings.addAll(dialog.shops.map { it.name })
        if (dialog.scoreshopUse) {
            // In points-mall use, a blank CommonData and the 全部门店 label go in at index 0 of both
            // lists, keeping them aligned. For example, 3 stores become 4 rows, with the real
            // stores at 1 to 3.
            dialog.shops.add(0, CommonData())
            dialog.shopStrings.add(0, "全部门店")
        }

        // shopAdapter wraps shopStrings, so the in-place change shows only after this notify.
        dialog.shopAdapter.notifyDataSetChanged()
        dialog.rv_shop?.visible()
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
