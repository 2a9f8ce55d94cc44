package com.eldebex.player

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * Forwards every click to PlayerActivity.handleOverlayClick, passing the clicked view with the
 * captured layout, buttons, activity and dialog.
 */
class PlayerActivityClickListener12(private val layout: LinearLayout, private val button: Button, private val secondButton: Button, private val thirdButton: Button, private val activity: PlayerActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) = PlayerActivity.handleOverlayClick(layout, button, secondButton, thirdButton, activity, dialog, view)
}
