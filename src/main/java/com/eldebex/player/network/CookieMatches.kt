package com.eldebex.player.network

import com.eldebex.player.model.Channel

// Channels whose cookie is exactly the wanted tag
class CookieMatches(private val targetTag: String) : (Channel) -> Boolean {
    /**
     * Plain equality, so the match is case-sensitive and partial tags never match.
     */
    override fun invoke(channel: Channel): Boolean = channel.cookie == targetTag
}
