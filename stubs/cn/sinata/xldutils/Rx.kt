// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the call on the io pool and delivers on the main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(f: Flowable<T>): Flowable<T> = f.defaultScheduler()

/** Runs the call and delivers on the io pool. */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

fun sysErr(msg: Any?) {
    System.err.println(msg)
}
