/*
 * Configures Retrofit with the base URL, Gson converters, RxJava2 call adapters and three
 * interceptors, and creates API interface implementations from it.
 */
package com.garbenor.wepark.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RRetrofit private constructor() {

    private val retrofit: Retrofit

    init {
        retrofit = Retrofit.Builder()
                .baseUrl(Apis.BASE_URL)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClient.Builder()
                        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                        .addInterceptor(TokenInterceptor)
                        .addInterceptor(SignInterceptor)
                        .build())
                .build()
    }

    companion object {
        /**
         * A new instance, Retrofit and OkHttpClient are built on every call.
         */
        fun instance(): RRetrofit {
            return RRetrofit()
        }
    }

    fun <T> create(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }
}
