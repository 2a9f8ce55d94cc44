/*
 * Resumes a suspended coroutine with the merged URL set, but only while its continuation is still
 * active.
 */
package com.eldebex.player

import kotlinx.coroutines.CancellableContinuation

internal class FavUrlsResumeHandler(
    private val cont: CancellableContinuation<Set<String>>,
) : (Set<String>) -> Unit {
    override fun invoke(merged: Set<String>) {
        if (cont.isActive) cont.resume(merged, FavUrlsOnCancellation)
    }
}
