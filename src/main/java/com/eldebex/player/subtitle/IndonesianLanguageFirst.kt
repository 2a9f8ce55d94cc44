/*
 * Chains onto an earlier comparator and checks language codes only when that comparator returns
 * zero.
 */
package com.eldebex.player.subtitle

// On a tie, Indonesian subtitles sort first
class IndonesianLanguageFirst(private val previous: Comparator<SubtitleManager.SubtitleItem>) : Comparator<SubtitleManager.SubtitleItem> {
    override fun compare(a: SubtitleManager.SubtitleItem, b: SubtitleManager.SubtitleItem): Int {
        var result = previous.compare(a, b)
        // The arguments are swapped to reverse false-before-true: if only a matches,
        // compareValues(false, true) is negative, so a sorts first.
        if (result == 0) result = compareValues(
                                b.language.startsWith("id") || b.language == "ind",
                                a.language.startsWith("id") || a.language == "ind"
                            )
        return result
    }
}
