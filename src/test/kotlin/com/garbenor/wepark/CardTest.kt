/*
 * Runs the card flows through the Steps helpers, starting from main. The purchase test goes from
 * the cards tab to the detail, the user choice, adding a new member, buying and paying. It leaves
 * the order unpaid until StandIns.markPaid and a direct onPaySuccess on the last pay listener
 * complete it. Dialogs are found by tag (stu, buy, pay, change, return) and read through root. The
 * refund test reaches my cards from the tab at index 3 and checks the row reads 已退款 after
 * reopening.
 */
package com.garbenor.wepark

import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.Steps.back
import com.garbenor.wepark.Steps.click
import com.garbenor.wepark.Steps.dialog
import com.garbenor.wepark.Steps.forResult
import com.garbenor.wepark.Steps.root
import com.garbenor.wepark.Steps.tab
import com.garbenor.wepark.Steps.tap
import com.garbenor.wepark.Steps.toast
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.card.AddMemberActivity
import com.garbenor.wepark.ui.card.CardDetailActivity
import com.garbenor.wepark.ui.card.CardFragment
import com.garbenor.wepark.ui.card.MyCardActivity
import com.garbenor.wepark.ui.card.MyCardDetailActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.utils.pay.PayUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The card jobs from the app's start: buy a Huimin card for a new user of it, my cards and a refund. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class CardTest {

    @Test
    fun job51_buyACardForANewMemberByWeChatLeftUnpaidUntilTheNoticeThenItsQr() {
        val main = Steps.start("13800140004")
        tab(main, 1)
        val cards = main.supportFragmentManager.fragments.first { it is CardFragment }.requireView()
        show("j51-cards", main)
        click(waitFor { cards.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0) })
        val detail = next(main, CardDetailActivity::class.java)
        show("j51-detail", detail)
        tap(detail, "立即购买")
        val choose = dialog<DialogFragment>(detail, "stu")
        tap(root(choose), "添加新的使用者")
        val member = forResult(detail, AddMemberActivity::class.java)
        member.findViewById<EditText>(R.id.et_name).setText("钱多多")
        member.findViewById<EditText>(R.id.et_id_card).setText("510104201809090051")
        member.findViewById<EditText>(R.id.et_phone).setText("13800140004")
        click(member.findViewById(R.id.tv_action))
        // The first ID number is refused. The one entered next differs only in its last digit and
        // is accepted after a pause.
        assertEquals("请输入正确的身份证号", toast())
        member.findViewById<EditText>(R.id.et_id_card).setText("510104201809090058")
        Ui.idle(600)
        click(member.findViewById(R.id.tv_action))
        assertEquals("添加成功", toast())
        // back returns the member screen's result to detail, which then lists the new user in the
        // open choice dialog.
        back(detail, member)
        show("j51-choose", detail, choose)
        click(root(choose).findViewById(R.id.tv_action))

        val buy = dialog<DialogFragment>(detail, "buy")
        click(root(buy).findViewById(R.id.tv_1))
        show("j51-buy", detail, buy)
        assertTrue(texts(root(buy)).contains("¥99.00"))
        click(root(buy).findViewById(R.id.tv_action))
        val pay = dialog<DialogFragment>(detail, "pay")
        click(root(pay).findViewById(R.id.tv_wx))
        click(root(pay).findViewById(R.id.tv_pay))
        val uid = SPUtils.instance().getString("userId")
        val order = waitFor { StandIns.lastOrderId(uid) }
        // Before the payment notice, the order exists but the user still has no cards.
        assertEquals(0, HttpManager.myHuiminCardList(1).blockingFirst().data!!.size)

        // Payment is finished from both sides: the backend marks the order paid, and the app's
        // most recently added pay listener is told it succeeded.
        StandIns.markPaid(order)
        PayUtil.payListeners.last().onPaySuccess()
        val result = next(detail, PayResultActivity::class.java)
        show("j51-paid", result)
        tap(result, "查看玩湃惠民卡")
        val mine = next(result, MyCardActivity::class.java)
        Steps.pull(mine.window.decorView)
        show("j51-my-cards", mine)
        assertTrue(texts(mine.window.decorView).contains("钱多多"))

        // The cards tab is pulled to refresh, so the new card's QR row is there to find.
        Steps.pull(cards)
        val qr = Steps.row(cards, "钱多多的入场二维码(成都全民健身惠民卡)")
        show("j51-card-qr", main)
        click(qr.findViewById(R.id.v))
        val who = dialog<DialogFragment>(main, "change")
        show("j51-card-students", main, who)
        tap(root(who), "钱多多")
        // The new card is valid until one year from today in the backend's zone.
        assertTrue(texts(Steps.row(cards, "钱多多的入场二维码(成都全民健身惠民卡)")).contains("有效期至：" + java.time.LocalDate.now(standin.BackendServer.ZONE).plusYears(1)))
    }

    @Test
    fun job52_myCardsDetailAndRefund() {
        val main = Steps.start("13800140002")
        tab(main, 3)
        tap(main, "玩湃惠民卡")
        val mine = next(main, MyCardActivity::class.java)
        Steps.pull(mine.window.decorView)
        show("j52-my-cards", mine)
        val row = Steps.row(mine.window.decorView, "赵一诺")
        assertTrue(texts(row).contains("有效期至：2035-12-31"))
        click(row)
        val detail = next(mine, MyCardDetailActivity::class.java)
        show("j52-detail", detail)
        assertTrue(texts(detail.window.decorView).contains("赵一诺的玩渼惠民卡入场二维码"))

        // row is the entry found before the detail was opened, and its 退款 button starts the refund
        // dialog.
        tap(row, "退款")
        val ret = dialog<DialogFragment>(mine, "return")
        show("j52-refund", mine, ret)
        click(root(ret).findViewById(R.id.tv_ok))
        assertEquals("退款成功", toast())
        // my cards is opened again from main, so the refunded state comes from a fresh load.
        tap(main, "玩湃惠民卡")
        val again = next(main, MyCardActivity::class.java)
        Steps.pull(again.window.decorView)
        show("j52-refunded", again)
        assertTrue(texts(Steps.row(again.window.decorView, "赵一诺")).contains("已退款"))
    }
}
