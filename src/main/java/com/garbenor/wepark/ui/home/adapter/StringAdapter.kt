/*
 * Lists plain strings in rows, optionally centring their text, and draws only the row whose index
 * equals checked in bold.
 */
package com.garbenor.wepark.ui.home.adapter

import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R

class StringAdapter(list: ArrayList<String>,val isCenter:Boolean=false) : HFRecyclerAdapter<String>(list, R.layout.item_string) {
    /**
     * The default of -1 matches no position, so no row is bold until the owner sets an index and
     * rebinds.
     */
    var checked=-1
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val tv= holder.bind<TextView>(R.id.tv_name)
        tv.text=data

        if(isCenter)
        // Gravity is only ever set, never reset, which holds because isCenter is fixed for the
        // adapter's lifetime.
        tv.gravity=Gravity.CENTER

        if(position==checked){
            tv.typeface=Typeface.DEFAULT_BOLD
        }else{
            tv.typeface=Typeface.DEFAULT
        }
    }

}
