/*
 * Extension that only forwards to the activity's startNextEpisodeMonitor.
 */
package com.eldebex.player

fun PlayerActivity.runStartNextEpisodeMonitor() {
    startNextEpisodeMonitor()
}
