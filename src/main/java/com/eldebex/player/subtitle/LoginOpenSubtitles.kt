/*
 * Logs in to the OpenSubtitles REST API with the configured credentials and stores the returned
 * token and its timestamp on SubtitleManager for later download calls. It returns true only when
 * the response is successful and its JSON holds a non-blank token. Any other outcome, including
 * exceptions, returns false and leaves the stored token as it was. The synchronous execute call
 * blocks the calling thread.
 */
package com.eldebex.player.subtitle

import android.util.Log
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun loginOpenSubtitles(): Boolean {
    return try {
        val json = JSONObject().apply {
            put("username", SubtitleManager.OPENSUB_USERNAME)
            put("password", SubtitleManager.OPENSUB_PASSWORD)
        }.toString()
        val req = Request.Builder()
            .url("https://api.opensubtitles.com/api/v1/login")
            .post(json.toRequestBody("application/json".toMediaType()))
            .addHeader("User-Agent", "OgietvReborn v3.1")
            .addHeader("Api-Key", SubtitleManager.OPENSUB_API_KEY)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .build()
        val resp     = SubtitleManager.http.newCall(req).execute()
        val respBody = resp.body?.string() ?: ""
        Log.d("SubtitleManager", "OpenSub login HTTP ${resp.code}")
        if (!resp.isSuccessful) { Log.e("SubtitleManager", "OpenSub login gagal HTTP ${resp.code}"); return false }
        // A missing "token" field gives an empty string and fails the blank check. A non-JSON body
        // throws and is caught below.
        val token = JSONObject(respBody).optString("token", "")
        if (token.isBlank()) { Log.e("SubtitleManager", "OpenSub login: token kosong"); return false }
        SubtitleManager.opensubToken     = token
        // The login time is stored with the token; a 401 in resolveDownloadLink resets both.
        SubtitleManager.opensubTokenTime = System.currentTimeMillis()
        Log.d("SubtitleManager", "OpenSub login OK ✓")
        true
    } catch (e: Exception) { Log.e("SubtitleManager", "OpenSub login exception: ${e.message}"); false }
}
