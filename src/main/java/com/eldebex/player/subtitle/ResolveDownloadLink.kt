/*
 * Exchanges an OpenSubtitles file ID for a download link and then fetches the file's bytes. It
 * depends on a token already stored by loginOpenSubtitles, and with none it returns null before
 * making any request. The HTTP status decides the result and updates shared state: 200 records the
 * remaining quota and downloads, 401 clears the token and its time, and 406 sets the quota to
 * zero. Any exception yields null.
 */
package com.eldebex.player.subtitle

import android.util.Log
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun resolveDownloadLink(
        fileId: Int
): ByteArray? {
    return try {
        val token = SubtitleManager.opensubToken ?: return null
        // fileId is an Int, so interpolation gives a valid JSON number, e.g. 12345 becomes
        // {"file_id":12345}.
        val bodyJson = """{"file_id":$fileId}"""
        val req = Request.Builder()
            .url("https://api.opensubtitles.com/api/v1/download")
            .post(bodyJson.toRequestBody("application/json".toMediaType()))
            .addHeader("User-Agent", "OgietvReborn v3.1")
            .addHeader("Api-Key", SubtitleManager.OPENSUB_API_KEY)
            .addHeader("Authorization", "Bearer $token")
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .build()
        val resp     = SubtitleManager.http.newCall(req).execute()
        val respBody = resp.body?.string() ?: ""
        Log.d("SubtitleManager", "OpenSub /download HTTP ${resp.code}: $respBody")
        when (resp.code) {
            200 -> {
                val json = JSONObject(respBody)
                // -1 marks the field as absent, which differs from the 0 that a 406 sets.
                SubtitleManager.opensubRemaining = json.optInt("remaining", -1)
                Log.d("SubtitleManager", "OpenSub quota remaining: ${SubtitleManager.opensubRemaining}")
                val link = json.optString("link", "")
                if (link.isBlank()) { Log.e("SubtitleManager", "OpenSub /download 200 tapi link kosong: $respBody"); return null }
                Log.d("SubtitleManager", "OpenSub downloading from: $link")
                // This second request sends no Api-Key or Authorization header, and its possibly
                // null result is the function's result.
                SubtitleManager.httpGetBytes(link, mapOf("User-Agent" to "OgietvReborn v3.1"))
            }
            // Clearing the token makes the next call return null at once until a new login stores
            // a token.
            401 -> { Log.w("SubtitleManager", "OpenSub 401: token tidak valid"); SubtitleManager.opensubToken = null; SubtitleManager.opensubTokenTime = 0L; null }
            406 -> { SubtitleManager.opensubRemaining = 0; Log.e("SubtitleManager", "OpenSub 406: quota harian habis!"); null }
            429 -> { Log.e("SubtitleManager", "OpenSub 429: rate limit."); null }
            else -> { Log.e("SubtitleManager", "OpenSub /download HTTP ${resp.code}: $respBody"); null }
        }
    } catch (e: Exception) { Log.e("SubtitleManager", "resolveDownloadLink error", e); null }
}
