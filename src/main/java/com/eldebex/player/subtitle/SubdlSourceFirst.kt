/*
 * Takes no earlier comparator, so it can head a chain.
 */
package com.eldebex.player.subtitle

// SubDL results sort before the others
class SubdlSourceFirst : Comparator<SubtitleManager.SubtitleItem> {
    /**
     * The arguments are swapped to put true first, since false orders before true.
     */
    override fun compare(a: SubtitleManager.SubtitleItem, b: SubtitleManager.SubtitleItem): Int = compareValues(
                            b.source.contains("SubDL"),
                            a.source.contains("SubDL")
                        )
}
