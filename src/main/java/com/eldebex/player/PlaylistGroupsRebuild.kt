/*
 * Hides the progress bar, then rebuilds the adapters from sorted group keys and their channels.
 */
package com.eldebex.player

import android.view.View

import com.eldebex.player.model.Channel

suspend fun BrowserActivity.rebuildPlaylistGroups(
    sortedKeys: List<String>,
    groupingMap: MutableMap<String, List<Channel>>
) {
    progressBar.visibility = View.GONE
    rebuildAdapters(sortedKeys, groupingMap)
}
