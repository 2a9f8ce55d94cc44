/*
 * Downloads and parses one external playlist described by a JSON entry, then tags every parsed
 * channel with its source type through the cookie field. Each finished job bumps the shared
 * counter and reports overall progress.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

suspend fun externalPlaylistJob(obj: JSONObject, completedCount: AtomicInteger, totalTasks: Int): List<Channel> {
    val rawType = obj.optString("type").uppercase()
    // MOVIE or SERIES anywhere in the type collapses to that word; other types pass through
    // uppercased.
    val sourceTag = when {
        rawType.contains("MOVIE") -> "MOVIE"
        rawType.contains("SERIES") -> "SERIES"
        else -> rawType
    }
    val url = obj.optString("url").replace("\\/", "/")
    val content = PlaylistRepository.fetchTextWithRetry(url)
    val parsed = content?.let { PlaylistLoader.parse(it) } ?: emptyList()
    // Download progress runs from 10 to 95 across all tasks
    val progress = (completedCount.incrementAndGet() * 85 / totalTasks) + 10
    PlaylistRepository.notifyProgress(progress)
    return parsed.map { it.copy(cookie = "TAG_EXT:$sourceTag") }
}
