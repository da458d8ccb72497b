// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.SharedPreferences
import cn.sinata.xldutils.application.BaseApplication

/**
 * The app's preferences, in the file the application names (getSPName). put and remove gather
 * changes until apply().
 */
class SPUtils private constructor(private val prefs: SharedPreferences) {

    companion object {
        fun instance(): SPUtils {
            val app = BaseApplication.instance!!
            return SPUtils(app.getSharedPreferences(app.getSPName(), Context.MODE_PRIVATE))
        }
    }

    private val editor: SharedPreferences.Editor by lazy { prefs.edit() }

    fun getString(key: String, def: String = ""): String = prefs.all[key]?.toString() ?: def

    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)

    fun getInt(key: String, def: Int = -1): Int {
        val value = prefs.all[key]
        return (value as? Number)?.toInt() ?: (value as? String)?.toIntOrNull() ?: def
    }

    fun put(key: String, value: Any): SPUtils {
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        return this
    }

    fun remove(key: String): SPUtils {
        editor.remove(key)
        return this
    }

    fun apply() {
        editor.apply()
    }
}
