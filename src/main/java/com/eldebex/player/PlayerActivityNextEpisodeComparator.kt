/*
 * Compares channels by name through compareValues, so a null name sorts before any other.
 */
package com.eldebex.player

import com.eldebex.player.model.Channel

import java.util.Comparator

import kotlin.comparisons.compareValues

class PlayerActivityNextEpisodeComparator : Comparator<Channel> {
    /**
     * Orders episodes by name.
     */
    override fun compare(a: Channel, b: Channel): Int = compareValues(a.name, b.name)
}
