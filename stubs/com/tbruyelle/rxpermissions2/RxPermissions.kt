// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), written from the app's callers.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable

/**
 * Answers from what the system has already granted: request() shows no system prompt and emits,
 * when subscribed, whether every asked permission is granted.
 */
class RxPermissions private constructor(private val context: () -> Context) {

    constructor(activity: Activity) : this({ activity })

    constructor(fragment: Fragment) : this({ fragment.requireContext() })

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED

    fun request(vararg permissions: String): Observable<Boolean> =
        Observable.fromCallable { permissions.all { isGranted(it) } }
}
