/*
 * Suspending pass-through that returns fetchFirebaseCache's result for a key.
 */
package com.eldebex.player.subtitle

internal suspend fun fetchFirebaseCacheBlock(cacheKey: String): List<SubtitleManager.SubtitleItem>? {
    return SubtitleManager.fetchFirebaseCache(cacheKey)
}
