/*
 * Shows the user's students with QR codes, plus a tip text. initView attaches QrAdapter to the
 * public list, then fires two independent requests: getH5(6) for the tip and listOfStu(3,1) for
 * the students. The subscribers write back into this activity, filling either the tip TextView or
 * list and adapter, which MyQrCodeDataSubscriber reaches directly.
 */
package com.garbenor.wepark.ui.discovery

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler

import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.discovery.adapter.QrAdapter

import kotlinx.android.synthetic.main.activity_my_qr.*

class MyQrCodeActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_my_qr
    // Shared with adapter. MyQrCodeDataSubscriber replaces its contents in place and notifies
    // adapter, so this instance must not be reassigned.
    val list = ArrayList<Student>()
    val adapter = QrAdapter(list)

    override fun initView() {
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = adapter
        // Both requests start after the adapter is attached, so either response can be applied
        // whenever it arrives; the order of arrival is not fixed.
        getTip()
        getData()
    }

    private fun getData() {
        HttpManager.listOfStu(3,1)
            .defaultScheduler()
            .subscribe(MyQrCodeDataSubscriber(this@MyQrCodeActivity,true,this@MyQrCodeActivity,this@MyQrCodeActivity))
    }

    private fun getTip(){
        HttpManager.getH5(6)
            .defaultScheduler()
            .subscribe(MyQrCodeTipSubscriber(this@MyQrCodeActivity,true,this@MyQrCodeActivity,this@MyQrCodeActivity))
    }

    override fun initClick() {
    }
}
