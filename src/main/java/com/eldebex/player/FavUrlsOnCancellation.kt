package com.eldebex.player

/**
 * Cancellation callback passed to resume. It has nothing to release.
 */
internal object FavUrlsOnCancellation : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        // Nothing to release on cancellation.
    }
}
