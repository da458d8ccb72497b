/*
 * Centered confirmation dialog showing a shop's image, name, address and distance, opened through
 * the companion show function. show packs the display values and a type into the arguments and
 * sets the callback directly on the new instance. initView reads these back to fill the views and
 * choose the title text. Confirming calls the callback with an empty string as a plain signal,
 * while changing the shop dismisses the dialog, opens MainActivity and posts an EmptyEvent.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ConfirmShopDialog : BaseDialogFragment() {

    var callback: StringCallback? = null

    override fun setContentView() = R.layout.dialog_confirm_shop

    override fun setGravity() = Gravity.CENTER

    companion object {
        fun show(
            fm: FragmentManager,
            img: String,
            name: String,
            address: String,
            distance:String,
            callback: StringCallback,
            type:Int =0
        ) {
            ConfirmShopDialog().apply {
                this.callback=callback
                arguments=bundleOf(
                    "img" to img,
                    "name" to name,
                    "address" to address,
                    "distance" to distance,
                    "type" to type
                )
                showAllowingStateLoss(fm, "confirm")
            }
        }

        /**
         * 找地方
         */
        const val TYPE_PLACE=1

        /**
         * 看世界
         */
        const val TYPE_WORLD=2
    }

    /**
     * Read lazily from the arguments, falling back to 0 when they are absent.
     */
    private val type:Int by lazy {
        arguments?.getInt("type",0)?:0
    }

    override fun initView() {
        // A type of 0, the default in show, matches neither branch, so the layout's own title
        // texts stay.
        when (type) {
            TYPE_PLACE->{
                requireView().findViewById<TextView>(R.id.tv_title).text = "请确认预约门店"
            }
            TYPE_WORLD->{
                requireView().findViewById<TextView>(R.id.tv_title).text = "请确认参与赛点"
                requireView().findViewById<TextView>(R.id.tv_change_shop).text="更换赛点"
            }
        }
        requireView().findViewById<SimpleDraweeView>(R.id.iv_shop).setImageURI(arguments?.getString("img"))
        requireView().findViewById<TextView>(R.id.tv_name).text=arguments?.getString("name")
        requireView().findViewById<TextView>(R.id.tv_address).text=arguments?.getString("address")
        val dis= arguments?.getString("distance")
        // A null or empty distance leaves the field blank. Otherwise the text is prefixed, giving
        // 距你 followed by the given value, such as 1.2km.
        requireView().findViewById<TextView>(R.id.tv_distance).text=if (dis.isNullOrEmpty()) "" else "距你$dis"

        requireView().findViewById<TextView>(R.id.tv_change_shop).setOnClickListener {
            dismissAllowingStateLoss()
            requireActivity().startActivity<MainActivity>()
            EventBus.getDefault().post(EmptyEvent(9))
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            callback?.onResult("")
            dismissAllowingStateLoss()
        }

    }
}
