/*
 * Fetches a URL's body as text, capping each call at 2500 ms. It returns null on a non-success
 * status, a missing body, or any exception.
 */
package com.eldebex.player

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun prefetchManifestText(url: String, client: OkHttpClient): String? {
    return try {
        val req = Request.Builder().url(url).build()
        // newBuilder keeps the caller's client settings and changes only the call timeout.
        val resp = client.newBuilder()
            .callTimeout(2500L, TimeUnit.MILLISECONDS)
            .build()
            .newCall(req)
            .execute()
        resp.use { r -> if (r.isSuccessful) r.body?.string() else null }
    } catch (_: Exception) {
        null
    }
}
