package com.eldebex.player

/**
 * Applies a reported live latency profile to the activity.
 */
class PlayerActivityLiveLatencyHandler(
    private val activity: PlayerActivity
) : (LiveLatencyProfile) -> Unit {

    /**
     * Passes the reported profile straight to applyLiveLatencyProfile without filtering.
     */
    override fun invoke(p: LiveLatencyProfile) {
        activity.applyLiveLatencyProfile(p)
    }
}
