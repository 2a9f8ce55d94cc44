/*
 * Orders channels by the index that seriesLastIdx stores for their name, largest first.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel

import java.util.Comparator
import java.util.HashMap

// Sorts descending by index
        class ChannelSeriesIndexDescending(private val seriesLastIdx: HashMap<String, Int>) : Comparator<Channel> {
            override fun compare(a: Channel, b: Channel): Int {
                val idxA = seriesLastIdx[a.name] ?: 0
                val idxB = seriesLastIdx[b.name] ?: 0
                // Reversed comparison: if a maps to 7 and b to 3, this returns negative, so a
                // sorts first.
                return idxB.compareTo(idxA)
            }
        }
