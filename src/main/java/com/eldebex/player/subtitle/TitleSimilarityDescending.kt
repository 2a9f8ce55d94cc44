/*
 * Chains onto an earlier comparator and compares each title's similarity to the fixed cleanTitle
 * only on ties.
 */
package com.eldebex.player.subtitle

// On a tie, titles closer to the searched title sort first
class TitleSimilarityDescending(private val previous: Comparator<SubtitleManager.SubtitleItem>, private val cleanTitle: String) : Comparator<SubtitleManager.SubtitleItem> {
    override fun compare(a: SubtitleManager.SubtitleItem, b: SubtitleManager.SubtitleItem): Int {
        var result = previous.compare(a, b)
        // Higher similarity wins: b's score is passed first, so when a scores above b the result
        // is negative.
        if (result == 0) result = compareValues(
                                SubtitleManager.titleSimilarity(b.title, cleanTitle),
                                SubtitleManager.titleSimilarity(a.title, cleanTitle)
                            )
        return result
    }
}
