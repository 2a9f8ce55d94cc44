package com.eldebex.player.network

import android.content.Context

import java.io.File

import kotlinx.coroutines.coroutineScope

// Sterge tot si descarca tot
    suspend fun PlaylistRepository.performCleanRefreshAll(
        context: Context,
        dns: String, user: String, pass: String,
        rescueMode: Boolean
    ): Boolean {

        // 1. Resetare Interfata (liste goale)
        notifyProgress(0)
        // The in-memory lists are emptied before the file is removed, so nothing stale stays on
        // screen while downloading.
        cachedChannels = emptyList()
        prepareInternalCache()

        // 2. Stergere Fizica Fisier
        val file = File(context.cacheDir, CACHE_FILE)
        // The same cache file name as the fast load, so deleting it stops stale data from being
        // read back later.
        if (file.exists()) {
            file.delete()
        }

        // 3. Pornire Download
        return coroutineScope { downloadAllParallel(rescueMode, context, dns, user, pass) }
    }
