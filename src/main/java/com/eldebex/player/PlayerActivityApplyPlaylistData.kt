/*
 * Stores the ordered playlist categories on the activity, flags the data as ready, and picks the
 * starting category from the channel's own category.
 */
package com.eldebex.player

import com.eldebex.player.model.Channel

import java.util.LinkedHashMap

fun PlayerActivity.applyPlaylistData(
    orderedMap: LinkedHashMap<String, List<Channel>>,
    keys: List<String>
) {
    this.categoryMap = orderedMap
    this.categoryKeys = keys
    isDataReady = true

    val initialIndex = keys.indexOf(this.channelCategory)
    currentActiveCategoryIndex = if (initialIndex != -1) initialIndex else 0

    // An overlay key that is already set is kept; with no keys it stays empty.
    if (activeOverlayCategoryKey.isEmpty()) {
        activeOverlayCategoryKey = if (initialIndex != -1) {
            keys[initialIndex]
        } else {
            keys.getOrElse(0) { "" }
        }
    }
}
