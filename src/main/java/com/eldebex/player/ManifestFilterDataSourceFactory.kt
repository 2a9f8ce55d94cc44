/*
 * Wraps every data source from the upstream factory in a ManifestFilterDataSource, giving each one
 * the same key-ID provider and optional low-latency callback.
 */
package com.eldebex.player

import com.google.android.exoplayer2.upstream.DataSource

class ManifestFilterDataSourceFactory(
    private val upstreamFactory: DataSource.Factory,
    private val kidHexProvider: () -> String?,
    private val onLowLatencyProfileDetected: ((LiveLatencyProfile) -> Unit)? = null
) : DataSource.Factory {
    override fun createDataSource(): DataSource {
        return ManifestFilterDataSource(
            upstreamFactory.createDataSource(),
            kidHexProvider,
            onLowLatencyProfileDetected
        )
    }
}
