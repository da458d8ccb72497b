// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.adapter.util

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of HFRecyclerAdapter: finds its views by id (cached) and sets texts in a chain.
 * bind<T>(id) gives the view typed as asked; bind(id) without a type gives a View.
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun setText(@IdRes id: Int, text: CharSequence?): ViewHolder {
        bind<TextView>(id).text = text
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> bind(@IdRes id: Int): T = find(id) as T

    @JvmName("bindView")
    fun bind(@IdRes id: Int): View = find(id)

    private fun find(id: Int): View {
        views[id]?.let { return it }
        val view = itemView.findViewById<View>(id)
            ?: throw IllegalArgumentException("no view with id ${itemView.resources.getResourceEntryName(id)} in this row")
        views.put(id, view)
        return view
    }
}
