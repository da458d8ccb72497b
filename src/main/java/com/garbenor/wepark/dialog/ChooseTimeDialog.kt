/*
 * Bottom dialog that picks an hour and a minute from two wheels and returns them as zero-padded
 * HH:mm text. When a startTime argument is present it acts as the end-time picker: its title
 * changes, and it refuses any time that is not later than the start.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.view.WheelView
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback

class ChooseTimeDialog : BaseDialogFragment() {

    var callback: StringCallback? =null

    override fun setContentView() = R.layout.dialog_birth_day

    override fun setGravity() = Gravity.BOTTOM

    private val startTime:String? by lazy {
        arguments?.getString("startTime")
    }


    override fun initView() {
        // The shared layout carries five wheels, and only the first two are used here.
        requireView().findViewById<WheelView>(R.id.wv_3).gone()
        requireView().findViewById<WheelView>(R.id.wv_4).gone()
        requireView().findViewById<WheelView>(R.id.wv_5).gone()

        if(!startTime.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tv_title).text="选择结束时间"
        }else{
            requireView().findViewById<TextView>(R.id.tv_title).text="选择开始时间"
        }

        // Hours 00 to 23 and minutes 00 to 59 are padded to two digits, so the joined text always
        // matches the HH:mm pattern used below.
        requireView().findViewById<WheelView>(R.id.wv_1).items= (0..23).map {
            String.format("%02d",it)
        }

        requireView().findViewById<WheelView>(R.id.wv_1).seletion=0


        requireView().findViewById<WheelView>(R.id.wv_2).items= (0..59).map {
            String.format("%02d",it)
        }

        requireView().findViewById<WheelView>(R.id.wv_2).seletion=0


        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val time=requireView().findViewById<WheelView>(R.id.wv_1).seletedItem+":"+requireView().findViewById<WheelView>(R.id.wv_2).seletedItem
            if (startTime.isNullOrEmpty()){
                callback?.onResult(time)
                dismissAllowingStateLoss()
                return@setOnClickListener
            }
            // Both strings are parsed with HH:mm and compared. An end equal to or before the
            // start, such as 09:00 against 09:00, shows a toast and keeps the dialog open.
            if (startTime.parserTime("HH:mm") >= time.parserTime("HH:mm")){
                myToast("结束时间需大于开始时间")
                return@setOnClickListener
            }
            callback?.onResult(time)
            dismissAllowingStateLoss()
        }
    }
}
