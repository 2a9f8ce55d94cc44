/*
 * A playlist listener whose update and progress callbacks both do nothing.
 */
package com.eldebex.player

import com.eldebex.player.network.PlaylistRepository

internal class NoOpPlaylistListener : PlaylistRepository.OnPlaylistUpdatedListener {
    override fun onPlaylistUpdated() {}
    override fun onLoadingProgress(percent: Int) {}
}
