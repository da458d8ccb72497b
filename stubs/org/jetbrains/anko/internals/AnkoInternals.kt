// Stand-in for Anko's AnkoInternals (org.jetbrains.anko.internals), written from the app's callers.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun internalStartActivityForResult(
        act: Activity,
        activity: Class<out Activity>,
        requestCode: Int,
        params: Array<out Pair<String, Any?>>
    ) {
        act.startActivityForResult(createIntent(act, activity, params), requestCode)
    }

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        params.forEach { (key, value) -> putExtra(intent, key, value) }
        return intent
    }

    /** Puts one extra the way Intent's typed putExtra overloads take it; other types are refused. */
    @Suppress("UNCHECKED_CAST")
    private fun putExtra(intent: Intent, key: String, value: Any?) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is CharArray -> intent.putExtra(key, value)
            is ShortArray -> intent.putExtra(key, value)
            is ByteArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
                // Here an array of any other Serializable type goes in as one Serializable,
                // whereas Anko throws for it.
                value.isArrayOf<Serializable>() -> intent.putExtra(key, value as Serializable)
                else -> unsupported(key, value)
            }
            is ArrayList<*> -> when {
                value.isEmpty() -> intent.putExtra(key, value)
                // Anko has no ArrayList case. It checks Serializable before Bundle and Parcelable,
                // so an ArrayList, or any value that is also Serializable, goes in as a
                // Serializable there.
                value.all { it is Parcelable } -> intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
                value.all { it is String } -> intent.putStringArrayListExtra(key, value as ArrayList<String>)
                value.all { it is Int } -> intent.putIntegerArrayListExtra(key, value as ArrayList<Int>)
                value.all { it is CharSequence } -> intent.putCharSequenceArrayListExtra(key, value as ArrayList<CharSequence>)
                value.all { it == null || it is Serializable } -> intent.putExtra(key, value)
                else -> unsupported(key, value)
            }
            is Serializable -> intent.putExtra(key, value)
            else -> unsupported(key, value)
        }
    }

    /**
     * Anko throws its own AnkoException with this message instead.
     */
    private fun unsupported(key: String, value: Any): Nothing =
        throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
}
