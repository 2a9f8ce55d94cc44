package com.eldebex.player

import com.google.android.exoplayer2.Player

class PlayerActivityPlaybackResumeHandler(
    private val localSaved: Long,
    private val activity: PlayerActivity
) : (Long) -> Unit {
    override fun invoke(bestPos: Long) {
        // Ignores zero or negative positions and a position equal to the locally saved one, since
        // nothing changes.
        if (bestPos > 0 && bestPos != localSaved) {
            // keep local storage in sync if the best position is ahead of it
            if (bestPos > localSaved) {
                activity.resumePrefs.edit()
                    .putLong(activity.streamUrl, bestPos)
                    .apply()
            }

            val p = activity.player
            val currentState = p?.playbackState ?: Player.STATE_IDLE

            // Seeks only when the activity is alive and the player is READY or BUFFERING;
            // otherwise the target is kept.
            if (p != null && !activity.isDestroyed && !activity.isFinishing &&
                (currentState == Player.STATE_READY || currentState == Player.STATE_BUFFERING)
            ) {
                // Player is already loaded/alive — safe to seek immediately.
                p.seekTo(bestPos)
                // Zero marks that no deferred resume seek is pending.
                activity.vodResumeTargetMs = 0L
            } else {
                // Player not ready yet: store the position for a later seek.
                activity.vodResumeTargetMs = bestPos
            }
        }
    }
}
