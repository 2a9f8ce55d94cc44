/*
 * Predicate that is true only for channels whose stream URL exactly and case-sensitively equals
 * the given URL.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel

internal class RemoveFromHistoryPredicate(private val url: String) : (Channel) -> Boolean {
    override fun invoke(it: Channel): Boolean {
        return it.streamUrl == url
    }
}
