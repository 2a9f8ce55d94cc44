/*
 * Writes search results to the Firebase cache and stops waiting after 5 seconds. Write errors are
 * logged and never reach the caller.
 */
package com.eldebex.player.subtitle

import android.util.Log
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun searchFirebaseWriteBlock(
        cacheKey: String,
        cleanTitle: String,
        results: List<SubtitleManager.SubtitleItem>
) {
    try {
        withTimeoutOrNull(5000L) { SubtitleManager.saveFirebaseCache(cacheKey, cleanTitle, results) }
    } catch (e: Exception) {
        Log.w("SubtitleManager", "Firebase write error (non-fatal): ${e.message}")
    }
}
