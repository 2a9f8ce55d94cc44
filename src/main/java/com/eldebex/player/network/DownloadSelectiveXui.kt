/*
 * Downloads the account playlist built from dns, user and pass, reports progress on a shared
 * counter, and tags PPV categories.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel

import java.util.concurrent.atomic.AtomicInteger

suspend fun downloadSelectiveXui(
    dns: String,
    user: String,
    pass: String,
    completed: AtomicInteger,
    safeTotalTasks: Int
): List<Channel> {
    val xuiUrl = PlaylistRepository.buildXuiPlaylistUrl(dns, user, pass)
    val text = PlaylistRepository.fetchTextWithRetry(xuiUrl)
    // With safeTotalTasks 2, integer division makes the first completion report 52 and the second
    // 95.
    val progress = 10 + (completed.incrementAndGet() * 85 / safeTotalTasks)
    PlaylistRepository.notifyProgress(progress)

    // A null fetch yields an empty list rather than an error.
    return if (text != null) {
        // Only categories containing "PPV", in any case, are tagged; other channels keep their
        // cookie untouched.
        PlaylistLoader.parse(text).map { channel ->
            val isPPV = channel.category.contains("PPV", ignoreCase = true)
            if (isPPV) channel.copy(cookie = "TAG_EXT:PPV") else channel
        }
    } else emptyList()
}
