/*
 * Supplies Retrofit with Gson-backed converters for both directions. create() builds a Gson that
 * writes null fields as explicit JSON nulls, and each converter request looks up a Gson
 * TypeAdapter for the declared type and wraps it. Both methods return a converter for every type
 * and never return null, so Retrofit will not consult any converter factory registered after this
 * one.
 */
package com.garbenor.wepark.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class JsonConverterFactory : Converter.Factory {

    private val gson: Gson

    private constructor(gson: Gson) {
        this.gson = gson
    }

    companion object {
        fun create(): JsonConverterFactory {
            val gsonBuilder = GsonBuilder()
                    .serializeNulls()//空值保留
            return create(gsonBuilder.create())
        }

        fun create(gson: Gson): JsonConverterFactory {
            return JsonConverterFactory(gson)
        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        val typeAdapter = gson.getAdapter(TypeToken.get(type))
        return JsonResponseBodyConverter(gson, typeAdapter)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        val typeAdapter = gson.getAdapter(TypeToken.get(type))
        return JsonRequestBodyConverter(gson, typeAdapter)
    }
}
