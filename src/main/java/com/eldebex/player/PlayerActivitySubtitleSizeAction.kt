/*
 * Stores the subtitle size at the given index, applies it in sp to the player's subtitle view when
 * one exists, then closes the dialog.
 */
package com.eldebex.player

import android.app.Dialog
import androidx.annotation.Dimension

class PlayerActivitySubtitleSizeAction(private val activity: PlayerActivity, private val sizes: List<Float>, private val index: Int, private val dialog: Dialog) : () -> Unit {
    override fun invoke() {
        activity.currentSubtitleSize = sizes[index];
        activity.playerView.subtitleView?.setFixedTextSize(Dimension.SP, sizes[index]);
        dialog.dismiss()
    }
}
