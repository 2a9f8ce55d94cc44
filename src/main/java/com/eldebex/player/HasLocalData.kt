package com.eldebex.player

import com.eldebex.player.network.PlaylistRepository

/**
 * Check if cached playlist data exists in PlaylistRepository.
 */
fun hasLocalData(activity: MainActivity): Boolean {
    // The restore runs before the emptiness check, so cached data is counted, not just what is
    // already loaded.
    PlaylistRepository.restoreFromCache(activity)
    return PlaylistRepository.cachedChannels.isNotEmpty()
}
