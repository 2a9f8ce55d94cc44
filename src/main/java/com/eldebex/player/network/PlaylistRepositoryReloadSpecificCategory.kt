package com.eldebex.player.network

import android.content.Context

/**
 * Extension function for PlaylistRepository to reload specific categories
 */
suspend fun PlaylistRepository.reloadSpecificCategory(
    context: Context,
    groupType: String, // example: "Movies", "Live TV"
    dns: String,
    user: String,
    pass: String,
    rescueMode: Boolean
): Boolean {
    notifyProgress(5)

    // 1. Restore data from cache
    restoreFromCache(context)
    // Works on a copy, so removals stay local until the merge is assigned back.
    val currentData = cachedChannels.toMutableList()

    // 2. REMOVE outdated data from that category
    val tagToRemove = when(groupType.uppercase()) {
        "MOVIES" -> "TAG_EXT:MOVIE"
        "SERIES" -> "TAG_EXT:SERIES"
        "LIVE TV" -> "TAG_EXT:LIVE_TV"
        "PPV" -> "TAG_EXT:PPV"
        else -> ""
    }

    // An unknown groupType maps to an empty tag, so nothing is removed and new data is merged on
    // top of the old.
    if (tagToRemove.isNotEmpty()) {
        // Drop entries carrying the category tag
        currentData.removeAll(CookieMatches(tagToRemove))

        // Specific cleanup for Live TV to wipe its channels list
        if (groupType.uppercase() == "LIVE TV") {
            currentData.removeAll(NonTagExtChannelFilter)
        }
    }

    // 3. Download new data from the server
    val newData = downloadSelective(
        groupType.uppercase(),
        rescueMode, dns, user, pass
    )

    // An empty download returns before cachedChannels is replaced, so the old cache, including the
    // removed category, stays in place and nothing is saved.
    if (newData.isEmpty()) return false

    // 4. Merge Updated data
    val mergedList = (currentData + newData).distinctBy { it.streamUrl }
    cachedChannels = mergedList

    // 5. Update Disk and UI
    saveFast(context, cachedChannels, CACHE_FILE)

    // Stage lookup cache
    prepareInternalCache()
    notifyDataChanged()
    notifyProgress(100)

    return true
}
