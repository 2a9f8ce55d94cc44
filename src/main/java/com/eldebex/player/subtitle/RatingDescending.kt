/*
 * Extends an earlier comparator with a rating tiebreak.
 */
package com.eldebex.player.subtitle

// On a tie, higher rated subtitles sort first
class RatingDescending(private val previous: Comparator<SubtitleManager.SubtitleItem>) : Comparator<SubtitleManager.SubtitleItem> {
    override fun compare(a: SubtitleManager.SubtitleItem, b: SubtitleManager.SubtitleItem): Int {
        var result = previous.compare(a, b)
        // Passing b first reverses the order: with a at 8 and b at 5, the result is negative, so a
        // sorts first.
        if (result == 0) result = compareValues(b.rating, a.rating)
        return result
    }
}
