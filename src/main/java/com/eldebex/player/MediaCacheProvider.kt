/*
 * Lazily creates a single process-wide SimpleCache under the app cache directory, capped at 100
 * MiB with least-recently-used eviction, and returns that same instance to every caller.
 */
package com.eldebex.player

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

internal object MediaCacheProvider {
    private const val MAX_CACHE_BYTES = 100 * 1024 * 1024L

    @Volatile
    private var cache: SimpleCache? = null

    fun get(context: Context): SimpleCache {
        // The volatile read lets later calls skip the lock, and the second check inside
        // synchronized stops two threads from both opening a cache on the same folder.
        return cache ?: synchronized(this) {
            cache ?: SimpleCache(
                File(context.cacheDir, "media_cache"),
                LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
                ExoDatabaseProvider(context)
            ).also { cache = it }
        }
    }
}
