package com.eldebex.player

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

class PlayerActivitySubtitleLoadListener(private val activity: PlayerActivity, private val targetPos: Long) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            // Stream is ready: detach this listener.
            activity.player?.removeListener(this)
            // Cleared together with removal so the activity holds no stale listener reference.
            activity.subtitleLoadListener = null

            // A target of zero or less means play from the current position without seeking.
            if (targetPos > 0) {
                // Seeking only once the player is ready, so the target position applies to the
                // loaded stream.
                activity.player?.seekTo(targetPos)
            }

            // Start playback explicitly
            activity.player?.setPlayWhenReady(true)
            activity.player?.play()
            // Cleared only after a successful start. The error path leaves it set.
            activity.isVodAutoplayPending = false
        }
    }

    /**
     * Only detaches on error; isVodAutoplayPending is left unchanged here.
     */
    override fun onPlayerError(error: PlaybackException) {
        // Fallback: if the stream dies while loading, remove ourself
        // so the state isn't left lingering.
        activity.player?.removeListener(this)
        activity.subtitleLoadListener = null
    }
}
