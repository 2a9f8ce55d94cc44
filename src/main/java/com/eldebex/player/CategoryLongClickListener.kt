package com.eldebex.player

import android.content.SharedPreferences
import android.view.View

/**
 * Forwards long clicks to the adapter's shared handler. Its return value tells Android whether the
 * long click was consumed.
 */
class CategoryLongClickListener(
    private val preferences: SharedPreferences,
    private val key: String,
    private val label: String,
    private val vh: BrowserActivity.CategoryListAdapter.VH,
    private val activity: BrowserActivity
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean =
        BrowserActivity.CategoryListAdapter.handleLongClick(
            preferences, key, label, vh, activity, view
        )
}
