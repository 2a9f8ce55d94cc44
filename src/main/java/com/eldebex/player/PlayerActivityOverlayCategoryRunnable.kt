package com.eldebex.player

/**
 * position is read against adapter.keys when run executes, not when constructed, so it must still
 * be a valid index then.
 */
class PlayerActivityOverlayCategoryRunnable(private val activity: PlayerActivity, private val adapter: PlayerActivity.SimpleCategoryAdapter, private val position: Int) : Runnable {
    override fun run() {
        // Loads the category's channels at that position into the overlay with false as the flag.
        activity.loadChannelsToOverlay(adapter.keys[position], false)
    }
}
