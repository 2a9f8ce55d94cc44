package com.eldebex.player

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * Forwards every click to PlayerActivity.handleSubtitleMenuClick, passing the clicked view with the
 * captured layout, buttons, activity and dialog.
 */
class PlayerActivitySubtitleMenuClickListener(private val layout: LinearLayout, private val searchButton: Button, private val sizeButton: Button, private val offButton: Button, private val activity: PlayerActivity, private val dialog: Dialog) : View.OnClickListener {
    /**
     * This listener makes no choice of its own. Which button was clicked is worked out inside
     * handleSubtitleMenuClick from view.
     */
    override fun onClick(view: View) = PlayerActivity.handleSubtitleMenuClick(layout, searchButton, sizeButton, offButton, activity, dialog, view)
}
