/*
 * Supplies OkHttp clients: one lazily built shared client, plus player clients built fresh on each
 * call that stamp the given headers on every outgoing request.
 */
package com.eldebex.player

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal object NetworkClientProvider {
    val sharedUnsafeClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
    }

    fun buildPlayerClient(headers: Map<String, String>): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .addInterceptor { chain ->
                with(chain.request().newBuilder()) {
                    // Blank values are skipped, so an empty entry leaves the request's own header
                    // alone; header() replaces any existing values of that name rather than
                    // appending.
                    headers.forEach { (name, value) ->
                        if (value.isNotBlank()) header(name, value)
                    }
                    chain.proceed(build())
                }
            }
            .build()
    }
}
