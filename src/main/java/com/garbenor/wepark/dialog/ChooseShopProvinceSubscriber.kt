/*
 * Handles the province query that ChooseShopDialog.getProvince starts during setup. Unlike the
 * city and store results, provinces are not stored on the dialog: each success builds a new
 * StringAdapter over their names, and its click listener keeps the received list to look up the
 * chosen code. Choosing a province resets the city, store id and name, then hides the list. Errors
 * with codes 700 or 600 clear login data and open LoginActivity.
 */
package com.garbenor.wepark.dialog

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.gone
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.ui.home.adapter.StringAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.dialog_shop_choose.*
import org.jetbrains.anko.startActivity

class ChooseShopProvinceSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val dialog: ChooseShopDialog
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        val list = data as ArrayList<CommonData>?
        if (dialog.isAdded) {
            dialog.rv_province.run {
                layoutManager = LinearLayoutManager(dialog.requireContext())
                adapter = StringAdapter(arrayListOf<String>().apply {
                    addAll((list ?: arrayListOf()).map { it.name })
                }).apply {
                    setOnItemClickListener { _, i ->
                        dialog.provinceCode = list!![i].code
                        dialog.tv_province.text = list[i].name
                        dialog.tv_city.text = ""
                        // The city code is cleared too, so a later getShop queries by province
                        // with an empty city code.
                        dialog.cityCode = ""
                        dialog.tv_shop.text = ""
                        dialog.shopId = ""
                        dialog.shopName = ""
                        dialog.rv_province.gone()
                    }
                }
            }
        }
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
