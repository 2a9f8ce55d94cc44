/*
 * Predicate that matches channels whose stream URL equals this channel's.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel

class ChannelStreamUrlMatcher(private val ch: Channel) : (Channel) -> Boolean {
    override fun invoke(c: Channel) = c.streamUrl == ch.streamUrl
}
