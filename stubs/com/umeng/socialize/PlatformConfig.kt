// Stand-in for Umeng's share/sign-in platform settings (a sign-in service, not rebuilt): keeps the keys only.
package com.umeng.socialize

object PlatformConfig {
    val keys = HashMap<String, Pair<String, String>>()

    @JvmStatic
    fun setWeixin(id: String, secret: String) {
        keys["weixin"] = id to secret
    }

    @JvmStatic
    fun setQQZone(id: String, key: String) {
        keys["qq"] = id to key
    }
}
