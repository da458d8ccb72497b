// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.activity

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.utils.BaseEvent
import cn.sinata.xldutils.view.TitleBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * The app's activity base: a title bar above the content that setContentView sets,
 * a loading dialog, and the requests it owns (disposed with it). When the soft keyboard closes it
 * posts BaseEvent(KEYBOARD_HIDDEN) on EventBus.
 */
open class BaseActivity : AppCompatActivity(), RequestHelper {

    companion object {
        const val KEYBOARD_HIDDEN = 100
    }

    val compositeDisposable = CompositeDisposable()

    /** Shows the title; its back control finishes the activity. */
    val titleBar: TitleBar by lazy {
        TitleBar(this).apply { leftView.setOnClickListener { finish() } }
    }

    private var progressDialog: ProgressDialog? = null
    private var titleSet = false
    private var keyboardShown = false

    override fun setContentView(layoutResID: Int) {
        val content = FrameLayout(this)
        layoutInflater.inflate(layoutResID, content, true)
        setContentView(content)
    }

    /** Puts view under the title bar. */
    override fun setContentView(view: View) {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        (titleBar.parent as? ViewGroup)?.removeView(titleBar)
        root.addView(titleBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        root.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        super.setContentView(root)
        if (!titleSet) titleBar.titleView.text = initialTitle()
        watchKeyboard(root)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        titleSet = true
        titleBar.titleView.text = title
    }

    /** The "title" extra, else the activity's own label in the manifest, else nothing. */
    private fun initialTitle(): CharSequence {
        intent?.getStringExtra("title")?.let { return it }
        val info = try {
            packageManager.getActivityInfo(componentName, 0)
        } catch (e: Exception) {
            null
        }
        return if (info != null && (info.labelRes != 0 || info.nonLocalizedLabel != null)) title else ""
    }

    private fun watchKeyboard(root: View) {
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val height = root.rootView.height
            if (height <= 0 || frame.height() <= 0) return@addOnGlobalLayoutListener
            val shown = height - frame.bottom > height / 4
            if (keyboardShown && !shown) EventBus.getDefault().post(BaseEvent(KEYBOARD_HIDDEN))
            keyboardShown = shown
        }
    }

    @Suppress("DEPRECATION")
    fun showDialog(msg: String = "加载中...") {
        if (isFinishing) return
        val dialog = progressDialog ?: ProgressDialog(this).also {
            it.setCanceledOnTouchOutside(false)
            progressDialog = it
        }
        dialog.setMessage(msg)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
    }

    /** A white title bar with dark text, and dark status bar icons. */
    fun useWhiteTitle() {
        titleBar.useWhiteStyle()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun hideInputMethod() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
    }

    override fun request(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        dismissDialog()
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
