// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.util.ViewHolder

/**
 * A list adapter over mData with one row layout: subclasses fill a row in onBind. context is the
 * list's context (set when the first row is made). A click on a row goes to the item click
 * listener, if any, with the row view and its position.
 */
abstract class HFRecyclerAdapter<T>(val mData: ArrayList<T>, @LayoutRes private val layoutId: Int) :
    RecyclerView.Adapter<ViewHolder>() {

    lateinit var context: Context

    private var onItemClick: ((view: View, position: Int) -> Unit)? = null

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listener = onItemClick
        if (listener != null) {
            holder.itemView.setOnClickListener { v ->
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) listener(v, pos)
            }
        }
        onBind(holder, position, mData[position])
    }

    override fun getItemCount(): Int = mData.size
}
