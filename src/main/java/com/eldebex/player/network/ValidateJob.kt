/*
 * Suspending wrapper checking XUI account credentials through PlaylistRepository.
 */
package com.eldebex.player.network

suspend fun validateJob(dns: String, user: String, pass: String): Boolean =
    PlaylistRepository.validateAccountXui(dns, user, pass)
