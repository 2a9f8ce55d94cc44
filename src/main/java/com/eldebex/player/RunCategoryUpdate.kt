/*
 * Wraps the repository's category reload in a suspend function and returns its Boolean result
 * unchanged.
 */
package com.eldebex.player

import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.network.reloadSpecificCategory

suspend fun runCategoryUpdate(
    activity: BrowserActivity,
    type: String,
    dns: String,
    user: String,
    pass: String,
    rescueMode: Boolean
): Boolean {
    // Arguments pass through unchanged and unchecked; rescueMode is only forwarded here.
    return PlaylistRepository.reloadSpecificCategory(activity, type, dns, user, pass, rescueMode)
}
