// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.rxutils

import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import io.reactivex.Flowable

/**
 * Runs a request for a fragment (io pool, result on the main thread), owned by helper: success
 * gets msg and data of a code-200 answer, error any other code (after the base handling, a toast
 * when showToast). The fragment's loading dialog is dismissed either way.
 */
fun <T> Flowable<ResultData<T>>.requestByF(
    fragment: BaseFragment,
    showToast: Boolean = true,
    helper: RequestHelper = fragment,
    error: (code: Int, msg: String) -> Unit = { _, _ -> },
    success: (msg: String?, data: T?) -> Unit
) {
    defaultScheduler().subscribe(object : ResultDataSubscriber<T>(helper) {
        override fun isShowToast(): Boolean = showToast

        override fun onSuccess(msg: String?, data: T?) {
            fragment.dismissDialog()
            success(msg, data)
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            fragment.dismissDialog()
            error(code, msg)
        }
    })
}
