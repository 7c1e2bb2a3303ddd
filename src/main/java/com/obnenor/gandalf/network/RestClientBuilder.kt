/*
 * Creates a Retrofit instance for a base URL, on which the api interfaces' JSON-RPC calls are
 * built.
 */
package com.obnenor.gandalf.network

import com.obnenor.gandalf.network.interceptor.HttpLogInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for [url]: Gson bodies, RxJava2 calls, every exchange logged.
 */
internal class RestClientBuilder(private val url: String) {

    /**
     * A new OkHttpClient is made on each build. Retrofit rejects a base URL not ending in a slash,
     * and Environment.url appends one.
     */
    fun build(): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .client(OkHttpClient.Builder().addInterceptor(HttpLogInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
