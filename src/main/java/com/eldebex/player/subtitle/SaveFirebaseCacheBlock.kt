/*
 * Suspending pass-through that stores results under a key via saveFirebaseCache.
 */
package com.eldebex.player.subtitle

internal suspend fun saveFirebaseCacheBlock(
        cacheKey: String,
        cleanTitle: String,
        results: List<SubtitleManager.SubtitleItem>
) {
    SubtitleManager.saveFirebaseCache(cacheKey, cleanTitle, results)
}
