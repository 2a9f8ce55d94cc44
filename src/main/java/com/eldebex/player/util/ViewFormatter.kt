package com.eldebex.player.util

import java.text.NumberFormat
import java.util.Locale

object ViewFormatter {

    /**
     * Indonesian locale uses "." as the thousands separator, giving 7692 → "7.692".
     */
    private val localeID = Locale("in", "ID")

    /**
     * Format angka views ke format ribuan separator.
     * Contoh: 7692 → "7.692"
     *         156 → "156"
     * Return "0" jika null
     */
    fun formatViews(value: Long?): String {
        val v = value ?: 0L
        val formatter = NumberFormat.getNumberInstance(localeID)
        return formatter.format(v)
    }

    /**
     * Format dengan icon 👁 sebagai prefix
     * Contoh: "👁 7.692"
     */
    fun formatWithIcon(value: Long?): String =
        "👁 ${formatViews(value)}"
}
