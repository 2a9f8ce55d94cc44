package com.eldebex.player

import android.content.SharedPreferences
import android.view.View

/**
 * Captures the row state when it is created. Since selected is fixed, a changed selection needs a
 * new listener.
 */
class CategoryFocusChangeListener(
    private val preferences: SharedPreferences,
    private val key: String,
    private val label: String,
    private val activity: BrowserActivity,
    private val vh: BrowserActivity.CategoryListAdapter.VH,
    private val selected: Boolean
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        BrowserActivity.CategoryListAdapter.handleFocusChange(
            preferences,
            key,
            label,
            activity,
            vh,
            selected,
            view,
            hasFocus
        )
    }
}
