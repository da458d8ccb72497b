/*
 * Lists open cities with an index letter that appears only on the first city of each run of equal
 * initials. Each row is compared only with the row before it, so sections form only when cities
 * sharing an initial are adjacent in the list.
 */
package com.garbenor.wepark.ui.home.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.github.promeg.pinyinhelper.Pinyin
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.CommonData

import java.util.ArrayList

class OpenCityAdapter(datas: ArrayList<CommonData>) : HFRecyclerAdapter<CommonData>(datas,
    R.layout.item_open_city) {

    override fun onBind(holder: ViewHolder, position: Int, data: CommonData) {
        holder.setText(R.id.tv_index, getInitial(data.name))
        if (position != 0 && getInitial(data.name) == getInitial(mData[position - 1].name)) {
            holder.bind<View>(R.id.tv_index).gone()
        } else holder.bind<View>(R.id.tv_index).visible()
        holder.setText(R.id.tv_name, data.name)
    }

    fun getInitial(name: String): String {
        // Names starting with 重庆 are forced to C. All other names use the first letter of the
        // pinyin of their first character.
        return if (name.startsWith("重庆")) "C"
        else Pinyin.toPinyin(name[0])[0].toString()
    }


}
