/*
 * Describes one stream: its URL, artwork, category, cookies, headers, license settings and view
 * count, with every field defaulting to empty or zero.
 */
package com.eldebex.player.model

import java.io.Serializable

data class Channel(
    val name: String = "",
    val streamUrl: String = "",
    val thumbnail: String = "",
    val category: String = "",
    val cookie: String = "",
    val httpCookie: String = "",
    val licenseType: String = "",
    val licenseKey: String = "",
    val userAgent: String = "",
    val referer: String = "",
    val origin: String = "",
    val subUrl: String = "",
    val httpHeaderJson: String = "",
    val streamHeadersJson: String = "",
    val viewsCount: Long = 0L
) : Serializable {
    companion object {
        /**
         * A fixed version number; Java deserialization rejects stored data whose number differs
         * from this one.
         */
        private const val serialVersionUID = 1L
    }
}
