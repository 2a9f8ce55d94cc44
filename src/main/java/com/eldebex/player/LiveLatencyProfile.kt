package com.eldebex.player

/**
 * Live latency settings read from a DASH manifest's ServiceDescription.
 * Values the manifest leaves out are C.TIME_UNSET (offsets) or C.RATE_UNSET (speeds).
 */
data class LiveLatencyProfile(
    val targetOffsetMs: Long,
    val minOffsetMs: Long,
    val maxOffsetMs: Long,
    val minPlaybackSpeed: Float,
    val maxPlaybackSpeed: Float
)
