package com.eldebex.player

import com.eldebex.player.network.ViewCountRepository

/**
 * Increments the view count for every call; there is no condition despite the name.
 */
suspend fun maybeIncrementGlobalView(cleanUrl: String) {
    ViewCountRepository.incrementView(cleanUrl)
}
