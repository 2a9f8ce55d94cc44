/*
 * Downloads one admin source's playlist and tags each parsed channel with its source type,
 * advancing a progress counter that the caller shares across jobs.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

suspend fun downloadSelectiveChannels(
    sourceObj: JSONObject,
    completed: AtomicInteger,
    safeTotalTasks: Int
): List<Channel> {
    // The tag rule matches the one in downloadAllParallel: "movie" beats "series", and anything
    // else is upper-cased.
    val type = sourceObj.optString("type").lowercase()
    val tagType = when {
        type.contains("movie") -> "MOVIE"
        type.contains("series") -> "SERIES"
        else -> type.uppercase()
    }
    val url = sourceObj.optString("url").replace("\\/", "/")
    val text = PlaylistRepository.fetchTextWithRetry(url)
    // safeTotalTasks must be above zero; the shared counter and total decide where in 10..95 this
    // step lands.
    val progress = 10 + (completed.incrementAndGet() * 85 / safeTotalTasks)
    PlaylistRepository.notifyProgress(progress)

    return if (text != null) {
        PlaylistLoader.parse(text).map { it.copy(cookie = "TAG_EXT:$tagType") }
    } else emptyList()
}
