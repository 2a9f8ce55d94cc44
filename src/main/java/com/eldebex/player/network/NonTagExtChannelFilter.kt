package com.eldebex.player.network

import com.eldebex.player.model.Channel

// Keeps only the channels without the TAG_EXT: prefix
object NonTagExtChannelFilter : (Channel) -> Boolean {
    /**
     * Prefix check is case-sensitive; channels with an empty cookie are kept.
     */
    override fun invoke(channel: Channel): Boolean = !channel.cookie.startsWith("TAG_EXT:")
}
