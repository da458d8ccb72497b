// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list with pull-to-refresh and load-more: pulling down at the top calls onRefresh, scrolling
 * to the end calls onLoadMore (once, until isRefreshing is set false; not after setLoadMoreText
 * until the next refresh). isRefreshing shows a spinner at the top; setLoadMoreText shows a
 * note under the list (in the middle when the list is empty).
 */
class SwipeRefreshRecyclerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnRefreshListener {
        fun onRefresh()
        fun onLoadMore()
    }

    val recyclerView = RecyclerView(context)
    private val spinner = ProgressBar(context)
    private val note = TextView(context)
    private var listener: OnRefreshListener? = null
    private var loadingMore = false
    private var noMore = false
    private var downY = 0f
    private val pullDistance = 64 * resources.displayMetrics.density

    var isRefreshing: Boolean = false
        set(value) {
            field = value
            spinner.visibility = if (value) VISIBLE else GONE
            if (value) {
                noMore = false
                note.visibility = GONE
            } else {
                loadingMore = false
            }
        }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = (36 * resources.displayMetrics.density).toInt()
        addView(spinner, LayoutParams(size, size, Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply { topMargin = size / 3 })
        note.setTextColor(Color.parseColor("#999999"))
        note.textSize = 13f
        note.setPadding(0, size / 3, 0, size / 3)
        addView(note, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM))
        spinner.visibility = GONE
        note.visibility = GONE
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !isRefreshing && !loadingMore && !noMore) {
                    loadingMore = true
                    listener?.onLoadMore()
                }
            }
        })
        recyclerView.setOnTouchListener(::onListTouch)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onListTouch(@Suppress("UNUSED_PARAMETER") v: android.view.View, ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> if (!isRefreshing && !recyclerView.canScrollVertically(-1) && ev.y - downY > pullDistance) {
                isRefreshing = true
                listener?.onRefresh()
            }
        }
        return false
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    fun setLoadMoreText(text: String) {
        noMore = true
        note.text = text
        val empty = (recyclerView.adapter?.itemCount ?: 0) == 0
        (note.layoutParams as LayoutParams).gravity =
            Gravity.CENTER_HORIZONTAL or (if (empty) Gravity.CENTER_VERTICAL else Gravity.BOTTOM)
        note.requestLayout()
        note.visibility = VISIBLE
    }
}
