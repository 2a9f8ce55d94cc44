/*
 * Waits 450 ms for movies or 250 ms otherwise, then filters.
 */
package com.eldebex.player

import kotlinx.coroutines.delay

suspend fun BrowserActivity.runSearchAfterDelay(isMovies: Boolean, query: String) {
    delay(if (isMovies) 450L else 250L)
    runSearchFilter(query)
}
