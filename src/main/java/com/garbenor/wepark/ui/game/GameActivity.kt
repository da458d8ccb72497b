/*
 * Hosts a one-tab pager holding a GameFragment and listens for payment results from PayUtil. A
 * successful payment opens PayResultActivity and closes this screen. onDestroy removes the
 * listener again, and onPause posts an event on the default EventBus.
 */
package com.garbenor.wepark.ui.game

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil
import kotlinx.android.synthetic.main.game_layout_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class GameActivity : TransparentStatusBarActivity(), PayListener {

    /**
     * Both ids are read from the launching intent on first access and fall back to 0 when the
     * extra is missing.
     */
    val siteId: Int by lazy { intent.getIntExtra("siteId", 0) }
    val gameDeviceId: Int by lazy { intent.getIntExtra("deviceId", 0) }

    override fun setContentView(): Int = R.layout.game_layout_activity

    override fun initView() {
        frags.add(GameFragment())

        tab_top.setViewPager(view_pager, arrayOf("单机游戏"), this, frags)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Every title is reset to 18 before the selected one is set to 22, so only one tab
                // looks enlarged.
                for (i in 0 until frags.size) {
                    tab_top.getTitleView(i).textSize = 18f
                }
                tab_top.getTitleView(position).textSize = 22f
            }
        })
        // The first page is shown without onPageSelected firing, so tab 0 is enlarged here by
        // hand.
        tab_top.getTitleView(0).textSize = 22f

        PayUtil.addPayListener(this)
    }

    override fun initClick() {
    }

    private val frags = arrayListOf<Fragment>()

    override fun onPaySuccess() {
        startActivity<PayResultActivity>("type" to 17)
        finish()
    }

    override fun onPayError(msg: String) {
    }

    override fun onPayCancel() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the addPayListener call in initView, so pay callbacks stop once the
        // activity is destroyed.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }

    override fun onPause() {
        EventBus.getDefault().post(EmptyEvent(11))
        super.onPause()
    }

}
