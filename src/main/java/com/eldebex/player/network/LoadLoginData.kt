/*
 * Loads the playlist. Unless a reload is forced, a non-empty disk cache is restored and reported
 * as complete. Otherwise the Xui account is checked, except in rescue mode, and then a full
 * parallel download runs.
 */
package com.eldebex.player.network

import android.content.Context

import kotlinx.coroutines.coroutineScope

suspend fun loadLoginData(forceReload: Boolean,context: Context,rescueMode:Boolean,dns:String,user:String,pass:String): Boolean {
        if (!forceReload) {
            val cached = PlaylistRepository.loadFast(context,PlaylistRepository.CACHE_FILE)
            // A null or empty cache falls through to the network path.
            if (!cached.isNullOrEmpty()) {
                PlaylistRepository.cachedChannels = cached
                PlaylistRepository.prepareInternalCache()
                PlaylistRepository.restoreHistory(context)
                PlaylistRepository.notifyProgress(100)
                PlaylistRepository.notifyDataChanged() // Announce that data is present
                return true
            }
        }

        if (!rescueMode) {
            val isValid = PlaylistRepository.validateAccountXui(dns, user, pass)
            if (!isValid) {
                // A rejected account also wipes the cached playlist.
                PlaylistRepository.clearCache(context)
                return false
            }
        }

        // run the parallel download
        return coroutineScope { downloadAllParallel(rescueMode, context, dns, user, pass) }
    }
