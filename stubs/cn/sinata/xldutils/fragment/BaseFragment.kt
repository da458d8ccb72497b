// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The app's fragment base: inflates contentViewId(), calls onFirstVisibleToUser() once, the first
 * time the fragment is resumed and visible to the user (in a pager: its page is the current one),
 * and owns its requests (disposed in onDestroy). The loading dialog is the host activity's.
 */
abstract class BaseFragment : Fragment(), RequestHelper {

    val compositeDisposable = CompositeDisposable()

    private var shownOnce = false

    abstract fun contentViewId(): Int

    abstract fun onFirstVisibleToUser()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    override fun onResume() {
        super.onResume()
        checkFirstVisible()
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    @Suppress("DEPRECATION")
    private fun checkFirstVisible() {
        if (!shownOnce && view != null && isResumed && userVisibleHint && !isHidden) {
            shownOnce = true
            onFirstVisibleToUser()
        }
    }

    fun showDialog(msg: String = "加载中...") {
        (activity as? BaseActivity)?.showDialog(msg)
    }

    fun dismissDialog() {
        (activity as? BaseActivity)?.dismissDialog()
    }

    override fun request(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
