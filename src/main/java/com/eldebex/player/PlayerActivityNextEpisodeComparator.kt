package com.eldebex.player

import com.eldebex.player.model.Channel

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Type parameter T is unused; both arguments must be Channel or the cast throws.
 */
class PlayerActivityNextEpisodeComparator<T> : Comparator<Any> {
    /**
     * Orders by name; compareValues sorts null names before non-null ones.
     */
    override fun compare(a: Any, b: Any): Int = compareValues((a as Channel).name, (b as Channel).name)
}
