/*
 * Produces seek-preview thumbnails from a muted offscreen ExoPlayer that renders into an
 * ImageReader surface; each captured YUV frame is converted to a 320×180 ARGB bitmap. setVideoUrl
 * tears down and rebuilds the player on the Main dispatcher. requestFrame snaps positions to
 * 10-second buckets and serves cached bitmaps at once; otherwise it debounces, seeks, plays
 * briefly, pauses and reads the latest image. init must come first, because building the player
 * needs the stored application context. The player, reader, ready flag and cache are shared state,
 * and release resets them all.
 */
package com.eldebex.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.util.LruCache
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * SeekThumbnailManager
 *
 * Takes frames from an offscreen ExoPlayer for the seek preview.
 * Y+U+V is fully converted to ARGB_8888.
 */
class SeekThumbnailManager(
    private val scope: CoroutineScope,
    private val onFrame: (Bitmap?) -> Unit
) {
    /**
     * LruCache counts entries here, so it keeps at most 20 bitmaps keyed by snapped position and
     * evicts the least recently used.
     */
    private val cache = LruCache<Long, Bitmap>(CACHE_SIZE)

    private var offscreenPlayer: ExoPlayer?       = null
    private var imageReader:     ImageReader?     = null
    private var currentJob:      Job?             = null
    private var initJob:         Job?             = null
    private var currentUrl:      String           = ""
    private var appContext:      Context?         = null

    /**
     * Set by the player listener and read inside requestFrame coroutines, which may run off the
     * main thread.
     */
    @Volatile private var isPlayerReady = false

    companion object {
        private const val CACHE_INTERVAL_MS = 10_000L
        private const val CACHE_SIZE        = 20
        private const val DEBOUNCE_MS       = 150L
        private const val RENDER_WAIT_MS    = 600L
        private const val RENDER_RETRY_WAIT = 400L
        private const val THUMB_W           = 320
        private const val THUMB_H           = 180
    }

    fun init(context: Context) { appContext = context.applicationContext }

    fun setVideoUrl(url: String, hdrs: Map<String, String> = emptyMap()) {
        // A repeat URL is skipped only once the player is ready, so the same URL while still
        // preparing triggers a full rebuild.
        if (url == currentUrl && isPlayerReady) return
        currentUrl = url
        cache.evictAll()
        cancelCurrentJob()
        isPlayerReady = false
        initJob?.cancel()
        initJob = scope.launch(Dispatchers.Main) {
            releaseOffscreenPlayer()
            buildOffscreenPlayer(url, hdrs)
        }
    }

    private fun buildOffscreenPlayer(url: String, hdrs: Map<String, String>) {
        val ctx = appContext ?: return

        // Two buffers let acquireLatestImage discard an older frame in favour of the newest.
        val reader = ImageReader.newInstance(
            THUMB_W, THUMB_H, ImageFormat.YUV_420_888, 2
        )
        imageReader = reader

        val okClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .addInterceptor { chain ->
                val req = chain.request().newBuilder().apply {
                    // Blank header values are skipped, and header() replaces any existing value of
                    // the same name.
                    hdrs.forEach { (k, v) -> if (v.isNotBlank()) header(k, v) }
                }.build()
                chain.proceed(req)
            }.build()

        val msFactory: MediaSource.Factory = DefaultMediaSourceFactory(
            OkHttpDataSource.Factory(okClient).setDefaultRequestProperties(hdrs)
        )

        offscreenPlayer = ExoPlayer.Builder(ctx)
            .setMediaSourceFactory(msFactory)
            .build()
            .apply {
                volume = 0f
                // Decoded frames land in the reader's surface, where acquireYuvFrame picks them
                // up.
                setVideoSurface(reader.surface)
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        // Only the first READY sets the flag and pauses, so later READY
                        // transitions after seeks leave playback to requestFrame.
                        if (state == Player.STATE_READY && !isPlayerReady) {
                            isPlayerReady = true
                            pause()
                        }
                    }
                })
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                // Keeps preparation from starting playback until a frame is requested.
                pause()
            }
    }

    fun requestFrame(positionMs: Long) {
        // Integer division floors to the bucket: 73_500 becomes 70_000, and -5_000 becomes 0.
        val snapped = (positionMs / CACHE_INTERVAL_MS) * CACHE_INTERVAL_MS
        // A hit is delivered synchronously on the caller's thread and leaves any pending job
        // running.
        cache.get(snapped)?.let { onFrame(it); return }
        // Each new request cancels the previous one, so only the last position within the debounce
        // window proceeds.
        cancelCurrentJob()
        currentJob = scope.launch {
            delay(DEBOUNCE_MS)
            cache.get(snapped)?.let { onFrame(it); return@launch }
            // Requests made before the player is ready are dropped without a callback.
            if (!isPlayerReady) return@launch

            withContext(Dispatchers.Main) {
                // Playback runs briefly so frames are rendered into the reader after the seek.
                offscreenPlayer?.apply { seekTo(snapped); playWhenReady = true }
            }
            try {
                delay(RENDER_WAIT_MS)
            } finally {
                // NonCancellable guarantees the pause even when a newer request cancels this job
                // mid-wait, leaving the player stopped.
                withContext(NonCancellable + Dispatchers.Main) {
                    offscreenPlayer?.apply { pause(); playWhenReady = false }
                }
            }

            // Catches a cancellation that arrived after the wait completed.
            if (!isActive) return@launch

            // Conversion touches every pixel, so it runs off the main thread.
            var bmp = withContext(Dispatchers.IO) { acquireYuvFrame() }
            // A missing or mostly black frame gets one retry after a further 400 ms.
            if (bmp == null || isBitmapBlack(bmp)) {
                delay(RENDER_RETRY_WAIT)
                bmp = withContext(Dispatchers.IO) { acquireYuvFrame() }
            }

            // On failure onFrame is not called at all; successful bitmaps are cached before
            // delivery.
            if (isActive && bmp != null && !isBitmapBlack(bmp)) {
                cache.put(snapped, bmp)
                onFrame(bmp)
            }
        }
    }

    /**
     * Takes the latest frame from the ImageReader and converts it to an ARGB_8888 bitmap.
     */
    private fun acquireYuvFrame(): Bitmap? {
        val reader = imageReader ?: return null
        return try {
            // Returns null when no new image is queued; use closes the image so the reader's
            // buffer slot is freed.
            val image = reader.acquireLatestImage() ?: return null
            image.use { yuvToBitmap(it) }
        } catch (_: Exception) { null }
    }

    private fun yuvToBitmap(image: Image): Bitmap? {
        if (image.format != ImageFormat.YUV_420_888) return null

        val w = image.width
        val h = image.height

        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]

        val yBuf = yPlane.buffer
        val uBuf = uPlane.buffer
        val vBuf = vPlane.buffer

        val yRowStride    = yPlane.rowStride
        val uvRowStride   = uPlane.rowStride
        val uvPixelStride = uPlane.pixelStride   // 1 = planar, 2 = semi-planar (NV12/NV21)

        val argb = IntArray(w * h)

        for (j in 0 until h) {
            for (i in 0 until w) {
                // Y
                val yIdx = j * yRowStride + i
                // Masking turns the signed byte into 0..255.
                val y = (yBuf.get(yIdx).toInt() and 0xFF)

                // U, V — 2×2 sampled
                val uvJ = j / 2
                // Each chroma sample covers a 2×2 block; pixel (5,3) reads chroma (2,1).
                val uvI = i / 2
                // The pixel stride skips the interleaved partner byte in semi-planar layouts.
                val uvIdx = uvJ * uvRowStride + uvI * uvPixelStride

                // Chroma is centred to -128..127.
                val u = (uBuf.get(uvIdx).toInt() and 0xFF) - 128
                val v = (vBuf.get(uvIdx).toInt() and 0xFF) - 128

                // BT.601 YUV → RGB
                val r = (y + 1.370705f * v).toInt().coerceIn(0, 255)
                // With y=128 and u=v=0, all three channels come out as 128, a neutral grey.
                val g = (y - 0.698001f * v - 0.337633f * u).toInt().coerceIn(0, 255)
                val b = (y + 1.732446f * u).toInt().coerceIn(0, 255)

                argb[j * w + i] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }

        // ImageReader dim == THUMB_W×THUMB_H, but resize if needed
        val bmp = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
        // Scaling is skipped at native size; otherwise the full-size intermediate is recycled.
        return if (w == THUMB_W && h == THUMB_H) bmp
               else Bitmap.createScaledBitmap(bmp, THUMB_W, THUMB_H, true).also { bmp.recycle() }
    }

    /**
     * Samples 40 random pixels and counts those whose red, green and blue are all below 25.
     */
    private fun isBitmapBlack(bmp: Bitmap): Boolean {
        if (bmp.width == 0 || bmp.height == 0) return true
        val w = bmp.width; val h = bmp.height
        val SAMPLES = 40
        var darkCount = 0
        repeat(SAMPLES) {
            val px  = bmp.getPixel(
                (Math.random() * w).toInt().coerceIn(0, w - 1),
                (Math.random() * h).toInt().coerceIn(0, h - 1)
            )
            if (((px shr 16) and 0xFF) < 25 && ((px shr 8) and 0xFF) < 25 && (px and 0xFF) < 25) darkCount++
        }
        // More than 34 of 40 samples must be dark, since 0.85 × 40 = 34.
        return darkCount > SAMPLES * 0.85
    }

    fun cancelCurrentJob() { currentJob?.cancel(); currentJob = null }

    private fun releaseOffscreenPlayer() {
        isPlayerReady = false
        // Errors are swallowed so teardown always continues to the reader.
        try { offscreenPlayer?.release() } catch (_: Exception) {}
        offscreenPlayer = null
        try { imageReader?.close() } catch (_: Exception) {}
        imageReader = null
    }

    fun release() {
        // Clearing the URL and context means init and setVideoUrl are needed again, even for the
        // same URL.
        cancelCurrentJob(); initJob?.cancel(); initJob = null
        releaseOffscreenPlayer(); cache.evictAll()
        currentUrl = ""; appContext = null
    }
}
