package com.eldebex.player.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Notifies the listener on the main thread
        fun PlaylistRepository.notifyDataChanged() {
            // Each call starts a new main-thread coroutine, so the listener runs later and never
            // on the caller's thread.
            CoroutineScope(Dispatchers.Main).launch {
                updateListener?.onPlaylistUpdated()
            }
        }
