/*
 * Looks up view counts for each channel's source URLs, sums them per channel, and updates the grid
 * on the main thread.
 */
package com.eldebex.player

import com.eldebex.player.model.Channel
import com.eldebex.player.network.ViewCountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BrowserActivity.refreshGridWithViewCounts(
    plainItems: List<Channel>,
    fetchId: Int
) {
    val urlsForChannel = LinkedHashMap<String, MutableList<String>>()
    val allUrls = LinkedHashSet<String>()
    for (ch in plainItems) {
        val urls = resolveViewSourceUrls(ch)
        // Keyed by stream URL, so channels sharing one keep only the last such channel's URLs.
        urlsForChannel[ch.streamUrl] = urls.toMutableList()
        allUrls.addAll(urls)
    }
    val viewMap = ViewCountRepository.getViews(allUrls.toList())
    if (viewMap.isEmpty()) return
    val enriched = plainItems.map { ch ->
        val urls = urlsForChannel[ch.streamUrl]
        val total = urls?.sumOf { viewMap[it] ?: 0L } ?: 0L
        if (total > 0) ch.copy(viewsCount = total) else ch
    }
    withContext(Dispatchers.Main) {
        // Drops the results when fetchId no longer matches viewFetchToken or the activity is
        // closing.
        if (isDestroyed || isFinishing || fetchId != viewFetchToken) return@withContext
        adapterGrid?.updateData(enriched)
    }
}
