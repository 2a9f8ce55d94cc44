/*
 * Applies a finished search result to the grid, preferring a precomputed diff and falling back to
 * a full refresh from the filtered list.
 */
package com.eldebex.player

import androidx.recyclerview.widget.DiffUtil

import com.eldebex.player.model.Channel

suspend fun BrowserActivity.applySearchResult(
    normalizedQuery: String,
    diffPair: Pair<List<Channel>, DiffUtil.DiffResult>?,
    filtered: List<Channel>
) {
    if (isDestroyed || isFinishing) return
    lastAppliedSearchQuery = normalizedQuery
    if (diffPair != null && adapterGrid != null) {
        adapterGrid?.applyDiff(diffPair.first, diffPair.second)
    } else {
        refreshGridContent(filtered, false)
    }
}
