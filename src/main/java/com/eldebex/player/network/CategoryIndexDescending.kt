/*
 * Orders map entries by the index that categoryLastIdx stores for their key, largest first.
 */
package com.eldebex.player.network

import java.util.Comparator
import java.util.HashMap

// Sorts descending by index
        class CategoryIndexDescending(private val categoryLastIdx: HashMap<String, Int>) : Comparator<Map.Entry<String, Int>> {
            override fun compare(a: Map.Entry<String, Int>, b: Map.Entry<String, Int>): Int {
                val idxA = categoryLastIdx[a.key] ?: 0
                val idxB = categoryLastIdx[b.key] ?: 0
                // Swapped operands give descending order; a key missing from the map ranks as 0,
                // so it sorts last.
                return idxB.compareTo(idxA)
            }
        }
