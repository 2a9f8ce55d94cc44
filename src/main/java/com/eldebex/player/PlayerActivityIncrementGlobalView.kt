package com.eldebex.player

import com.eldebex.player.network.ViewCountRepository

/**
 * Increments the view count on every call.
 */
suspend fun incrementGlobalView(cleanUrl: String) {
    // No exception handling here, so failures from incrementView reach the caller.
    ViewCountRepository.incrementView(cleanUrl)
}
