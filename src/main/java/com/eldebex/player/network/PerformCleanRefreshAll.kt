package com.eldebex.player.network

import android.content.Context

import java.io.File

import kotlinx.coroutines.coroutineScope

// Deletes everything and downloads everything
    suspend fun PlaylistRepository.performCleanRefreshAll(
        context: Context,
        dns: String, user: String, pass: String,
        rescueMode: Boolean
    ): Boolean {

        // 1. Reset the screen (empty lists)
        notifyProgress(0)
        // The in-memory lists are emptied before the file is removed, so nothing stale stays on
        // screen while downloading.
        cachedChannels = emptyList()
        prepareInternalCache()

        // 2. Delete the file on disk
        val file = File(context.cacheDir, CACHE_FILE)
        // The same cache file name as the fast load, so deleting it stops stale data from being
        // read back later.
        if (file.exists()) {
            file.delete()
        }

        // 3. Start the download
        return coroutineScope { downloadAllParallel(rescueMode, context, dns, user, pass) }
    }
