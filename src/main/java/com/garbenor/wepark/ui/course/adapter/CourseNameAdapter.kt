/*
 * Binds session names to a list where the row at position checked is drawn in the green text color
 * and all others in the grey one.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Session
import org.jetbrains.anko.textColorResource

class CourseNameAdapter(names: ArrayList<Session>) : HFRecyclerAdapter<Session>(names, R.layout.item_course_name) {

    /**
     * Starts at the first row; changing it does not rebind rows by itself, so the adapter must be
     * notified afterwards.
     */
    var checked = 0

    override fun onBind(holder: ViewHolder, position: Int, data: Session) {
        holder.setText(R.id.tv_name, data.sessionName)
        holder.bind<TextView>(R.id.tv_name).textColorResource = if (position == checked) R.color.textColorGreen else R.color.textColor99

    }
}
