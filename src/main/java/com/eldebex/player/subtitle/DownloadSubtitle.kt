/*
 * Downloads one subtitle into the app's private "subtitles" folder and returns the file's absolute
 * path, or null on any failure. A cached file larger than 100 bytes is reused without a network
 * call. Otherwise the bytes come from the token-based OpenSubtitles path or a plain HTTP GET, zip
 * archives are unpacked, and the result is written to the cache file.
 */
package com.eldebex.player.subtitle

import android.content.Context
import android.util.Log
import java.io.File

internal suspend fun downloadSubtitle(
        context: Context,
        movieTitle: String,
        item: SubtitleManager.SubtitleItem
): String? {
    return try {
        val subDir = File(context.filesDir, "subtitles").also { it.mkdirs() }
        val safeTitle = SubtitleManager.sanitizeTitle(movieTitle).replace(Regex("[^a-zA-Z0-9 _-]"), "").trim().take(40)
        // Mixing URL and fileId keeps items with the same title and language apart, and gives the
        // same name on every call, which is what lets the cache check below work.
        val fileHash = (item.downloadUrl + item.fileId).hashCode().toString().takeLast(6)
        val ext = SubtitleManager.guessExtension(item.downloadUrl)
        val localFile = File(subDir, "${safeTitle}_${item.language}_${fileHash}.${ext}")

        // Files of 100 bytes or less count as incomplete and are downloaded again.
        if (localFile.exists() && localFile.length() > 100) {
            Log.d("SubtitleManager", "Local cache hit: ${localFile.name}")
            return localFile.absolutePath
        }

        val rawBytes = when {
            // An opensubtitle item with fileId 0 or below falls through to the plain downloadUrl
            // request.
            item.source.contains("opensubtitle", ignoreCase = true) && item.fileId > 0 ->
                SubtitleManager.downloadOpenSubtitle(item.fileId)
            else ->
                SubtitleManager.httpGetBytes(item.downloadUrl, mapOf(
                    "User-Agent" to "OgietvReborn v3.1",
                    "Api-Key" to SubtitleManager.SUBDL_API_KEY
                ))
        }

        // Anything under 50 bytes is treated as a failed download.
        if (rawBytes == null || rawBytes.size < 50) {
            Log.w("SubtitleManager", "Download empty/null: source=${item.source} fileId=${item.fileId} size=${rawBytes?.size}")
            return null
        }

        val finalBytes = if (SubtitleManager.isZip(rawBytes)) {
            SubtitleManager.extractFromZip(rawBytes) ?: run {
                Log.w("SubtitleManager", "ZIP extract failed")
                return null
            }
        } else rawBytes

        localFile.writeBytes(finalBytes)
        Log.d("SubtitleManager", "Saved ${localFile.name} (${finalBytes.size} B)")
        localFile.absolutePath
    } catch (e: Exception) {
        Log.e("SubtitleManager", "downloadSubtitle error", e)
        null
    }
}
