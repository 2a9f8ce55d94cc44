package com.eldebex.player

/**
 * Pick the primary URL if available, otherwise fall back to the secondary URL.
 */
fun selectTargetUrl(activity: MainActivity, primaryUrl: String, secondaryUrl: String): String {
    // The secondary URL is returned without being checked.
    return if (activity.isUrlAvailable(primaryUrl)) {
        primaryUrl
    } else {
        secondaryUrl
    }
}
