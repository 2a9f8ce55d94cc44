/*
 * Builds the XUI playlist URL for one account, downloads and parses it, and reports progress
 * through the shared counter. It then marks only channels whose category contains PPV, in any
 * case, with a PPV cookie tag.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel
import java.util.concurrent.atomic.AtomicInteger

suspend fun xuiPlaylistJob(
    dns: String,
    user: String,
    pass: String,
    completedCount: AtomicInteger,
    totalTasks: Int
): List<Channel> {
    val url = PlaylistRepository.buildXuiPlaylistUrl(dns, user, pass)
    val content = PlaylistRepository.fetchTextWithRetry(url)
    // A null download gives an empty list, which still advances progress.
    val parsed = content?.let { PlaylistLoader.parse(it) } ?: emptyList()
    // Download progress runs from 10 to 95 across all tasks
    val progress = (completedCount.incrementAndGet() * 85 / totalTasks) + 10
    PlaylistRepository.notifyProgress(progress)
    return parsed.map { channel ->
        if (channel.category.contains("PPV", ignoreCase = true))
            channel.copy(cookie = "TAG_EXT:PPV")
        else channel
    }
}
