// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.rxutils

import io.reactivex.disposables.Disposable

/**
 * An owner of requests (an activity or a fragment): what it is handed is disposed with it.
 */
interface RequestHelper {
    fun request(disposable: Disposable)
}
