/*
 * Runs the SubDL search with a 15-second cap, so callers get a list instead of a timeout or an
 * exception.
 */
package com.eldebex.player.subtitle

import android.util.Log
import kotlinx.coroutines.withTimeoutOrNull

// Empty list on timeout or error
suspend fun subdlDeferredBody(
    cleanTitle: String,
    year: String,
    languages: List<String>,
    seasonNum: Int,
    episodeNum: Int,
): List<SubtitleManager.SubtitleItem> = try {
                // On timeout, withTimeoutOrNull returns null, which the elvis replaces with an
                // empty list.
                withTimeoutOrNull(15000) {
                    SubtitleManager.searchSubDL(cleanTitle, year, languages, seasonNum, episodeNum)
                } ?: emptyList()
            } catch (e: Exception) {
                Log.w("SubtitleManager", "SubDL search error: ${e.message}")
                emptyList()
            }
