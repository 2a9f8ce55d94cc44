/*
 * Finds subtitles for a title, trying a Firebase cache first and otherwise querying SubDL and
 * OpenSubtitles at the same time. A non-empty cache hit is returned as stored, unsorted. On a miss
 * the lists are merged, cached without waiting and stably sorted: SubDL first, then
 * episodePackCount 1, then exact sanitized title match, then packCount 0.
 */
package com.eldebex.player.subtitle

import android.util.Log
import com.eldebex.player.subtitle.SubtitleManager.SubtitleItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

suspend fun CoroutineScope.runSubtitleSearch(
    seasonNum:  Int,
    episodeNum: Int,
    movieTitle: String,
    year:       String,
    languages:  List<String>
): List<SubtitleItem> {

    val cleanTitle = SubtitleManager.sanitizeTitle(movieTitle)
    Log.d("SubtitleManager",
        "Search: raw='$movieTitle' → clean='$cleanTitle' S${seasonNum}E${episodeNum}")

    // The cache read and the later cache write share this key, which is built from the cleaned
    // title.
    val cacheKey = SubtitleManager.buildCacheKey(cleanTitle, year, seasonNum, episodeNum)
    val allResults = mutableListOf<SubtitleItem>()

    // ── 1. Cek Firebase cache (timeout 3s, opsional) ───────────────────────
    if (cleanTitle.length > 3) {
        // Titles of three characters or fewer skip the cache both ways, and read errors are only
        // logged.
        try {
            // After 3000 ms this yields null, which is handled like a miss.
            val cached = withTimeoutOrNull(3000L) {
                fetchFirebaseCacheBlock(cacheKey)
            }
            if (!cached.isNullOrEmpty()) {
                Log.d("SubtitleManager", "Firebase cache hit: ${cached.size}")
                return cached
            }
            Log.d("SubtitleManager", "Firebase cache miss atau timeout → lanjut search API")
        } catch (e: Exception) {
            Log.w("SubtitleManager", "Firebase read error (non-fatal, lanjut search): ${e.message}")
        }
    }

    // ── 2. Search SubDL + OpenSubtitles PARALEL ────────────────────────────
    val subdlDeferred  = async { subdlDeferredBody(cleanTitle, year, languages, seasonNum, episodeNum) }
    // Both searches start before either is awaited, so they run side by side.
    val openSubDeferred = async { openSubDeferredBody(cleanTitle, year, languages, seasonNum, episodeNum) }

    val subdlResults   = subdlDeferred.await()
    val openSubResults = openSubDeferred.await()

    Log.d("SubtitleManager", "SubDL=${subdlResults.size}, OpenSub=${openSubResults.size}")
    allResults.addAll(subdlResults)

    // Tambahkan OpenSubtitles yang belum duplikat
    val existingUrls = allResults.map { it.downloadUrl }.toSet()
    // Only OpenSubtitles items that repeat a SubDL download URL are dropped, and duplicates within
    // one list stay.
    allResults.addAll(openSubResults.filter { it.downloadUrl !in existingUrls })

    // ── 3. Simpan ke Firebase (fire and forget) ─────────────────────────────
    if (allResults.isNotEmpty() && cleanTitle.length > 3) {
        // This is not awaited, so the sorted list may return before the cache write ends.
        this.launch(Dispatchers.IO) {
            searchFirebaseWriteBlock(cacheKey, cleanTitle, allResults)
        }
    }

    // ── 4. Sort by relevance ────────────────────────────────────────────────
    return allResults.sortedWith(
        compareByDescending<SubtitleItem> { it.source == "SUBDL" }
            .thenByDescending { it.episodePackCount == 1 }
            .thenByDescending { SubtitleManager.sanitizeTitle(it.movieTitle) == cleanTitle }
            .thenByDescending { it.episodePackCount == 0 }
    )
}
