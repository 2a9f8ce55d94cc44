/*
 * Suspending wrapper returning PlaylistRepository's admin sources array, which may be null.
 */
package com.eldebex.player.network

import org.json.JSONArray

suspend fun sourcesJob(): JSONArray? = PlaylistRepository.fetchAdminSources()
