/*
 * Activity extension that hands cache restoration to PlaylistRepository.restoreFromCache.
 */
package com.eldebex.player

import com.eldebex.player.network.PlaylistRepository

fun MainActivity.restorePlaylistCache() {
    PlaylistRepository.restoreFromCache(this)
}
