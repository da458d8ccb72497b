/*
 * Attaches the token saved in SPUtils as a Bearer Authorization header, reading it per request; an
 * empty token leaves the request unchanged.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.utils.SPUtils

import okhttp3.Interceptor
import okhttp3.Response

object TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = SPUtils.instance()
                .getString("token")
        val newRequest =
        if (token.isEmpty()) {
            chain.request()
        } else {
            chain.request()
                    .newBuilder()
                    .addHeader(
                            "Authorization",
                            "Bearer $token")
                    .build()
        }
        val proceed = chain
                .proceed(newRequest)
        return proceed
    }

}
