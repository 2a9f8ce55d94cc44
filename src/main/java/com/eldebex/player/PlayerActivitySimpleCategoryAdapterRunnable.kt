package com.eldebex.player

class PlayerActivitySimpleCategoryAdapterRunnable(private val activity: PlayerActivity, private val adapter: PlayerActivity.SimpleCategoryAdapter, private val position: Int) : Runnable {
    override fun run() {
        // Casts the adapter's key at position to String; loads that category's channels into the
        // overlay with false as the flag.
        activity.loadChannelsToOverlay(adapter.ks[position] as String, false)
    }
}
