/*
 * Runs the OpenSubtitles search with a 15-second cap, so callers get a list instead of a timeout
 * or an exception.
 */
package com.eldebex.player.subtitle

import android.util.Log
import kotlinx.coroutines.withTimeoutOrNull

// Empty list on timeout or error
suspend fun openSubDeferredBody(
    cleanTitle: String,
    year: String,
    languages: List<String>,
    seasonNum: Int,
    episodeNum: Int,
): List<SubtitleManager.SubtitleItem> = try {
                // withTimeoutOrNull returns null once 15000 ms pass, and the elvis replaces that
                // null with an empty list.
                withTimeoutOrNull(15000) {
                    SubtitleManager.searchOpenSubtitles(cleanTitle, year, languages, seasonNum, episodeNum)
                } ?: emptyList()
            } catch (e: Exception) {
                Log.w("SubtitleManager", "OpenSub search error: ${e.message}")
                emptyList()
            }
