package com.eldebex.player

import com.eldebex.player.model.Channel
import com.eldebex.player.network.TmdbRepository

/**
 * Fetch the TMDB backdrop URL for a given movie channel.
 */
suspend fun fetchBackdropUrl(movie: Channel): String? {
    // Any exception or missing metadata yields null, so callers must handle having no backdrop.
    return try {
        val meta = TmdbRepository.getDetailedInfo(movie.name)
        meta?.backdropUrl
    } catch (e: Exception) { null }
}
