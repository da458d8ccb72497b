/*
 * Rewrites request bodies: the original encoded form fields are copied, and their decoded pairs
 * feed SignUtil.getSign.
 */
package com.garbenor.wepark.network

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

object SignInterceptor : Interceptor {
    /**
     * 除带 "notapp" 头的请求外，重建表单并追加按参数计算的 sign 字段，以 POST 发送
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest: Response
        if (request.headers().names().contains("notapp")) {
            newRequest = (chain.proceed(chain.request()))
        } else {
            val builder = FormBody.Builder()
            // A repeated field name keeps only its last value here, although the form still
            // carries every copy.
            val map = HashMap<String, Any>()
            // Any non-form body, including none at all, is dropped, and such requests go out with
            // only the sign field.
            if(request.body() is FormBody){
                val body = request.body() as FormBody
                for (i in 0 until body.size()) {
                    builder.addEncoded(body.encodedName(i), body.encodedValue(i))
                    map[body.name(i)] = body.value(i)
                }
            }
            val sign = SignUtil.getSign(map)
            // A null sign is still sent, as an empty value.
            val formBody = builder.addEncoded("sign", sign ?: "")
                    .build()

            newRequest =
                    chain.proceed(
                            request.newBuilder()
                                    .post(formBody)
                                    .build())
        }
        return newRequest
    }
}
