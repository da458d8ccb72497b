/*
 * Validates the booking form on the place-detail screen before opening the shop confirmation
 * dialog. Checks run in order: a selected time slot, a non-empty booker name, then a valid phone
 * number; the first failure shows a toast and stops.
 */
package com.garbenor.wepark.ui.home

import android.widget.EditText
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.ConfirmShopDialog

class PlaceDetailConfirmAction (val activity: PlaceDetailActivity) :() -> Unit{
    override fun invoke() {
        // A time slot counts as selected when its selectable field equals 2.
        val select = activity.timeList.filter { it.selectable==2 }
        if (select.isEmpty()) {
            activity.myToast("请选择预约时间段")
            return
        }
        val name = activity.findViewById<EditText>(R.id.et_name).text.toString()
        if (name.isEmpty()) {
            activity.myToast("请填写预约人")
            return
        }
        val phone = activity.findViewById<EditText>(R.id.et_phone).text.toString()
        if (!phone.isValidPhone()) {
            activity.myToast("请填写正确的手机号")
            return
        }
        // Missing place fields become empty strings; the distance gets a km suffix only when
        // present, so 1.5 becomes "1.5km".
        ConfirmShopDialog.show(
            activity.supportFragmentManager,
            activity.place?.storeCoverDrawing?:"",
            activity.place?.storeName ?: "",
            activity.place?.storeAddress ?: "",
            if (activity.place?.distance==null) "" else "${activity.place?.distance}km",
            ConfirmShopCallback(this),
            1
        )
    }

}
