/*
 * Hides the activity's header container and resets its alpha to fully opaque when run.
 */
package com.eldebex.player

import android.view.View

class PlayerActivityHideHeaderRunnable(private val activity: PlayerActivity) : Runnable {
    override fun run() { activity.headerContainer.visibility = View.GONE; activity.headerContainer.alpha = 1f }
}
