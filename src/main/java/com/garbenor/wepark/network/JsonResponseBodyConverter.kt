/*
 * Reads the response body as text once, hands that text to sysErr, then parses the same string
 * with the Gson adapter; use closes the body afterwards.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.sysErr

import com.google.gson.Gson
import com.google.gson.TypeAdapter

import okhttp3.ResponseBody

import retrofit2.Converter

class JsonResponseBodyConverter<T>(
        private val mGson: Gson,
        private val adapter: TypeAdapter<T>
) : Converter<ResponseBody, T> {

    override fun convert(responseBody: ResponseBody): T {
        val string = responseBody.string()
        sysErr(string)
        return responseBody.use {
            adapter.fromJson(string)
        }
    }
}
