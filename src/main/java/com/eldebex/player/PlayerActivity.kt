/*
 * A full-screen player for one channel at a time. onCreate turns the intent extras into a Channel
 * and calls openStream, which records history and the view count, then rebuilds the player in a
 * coroutine. In that coroutine, resolveMimeType may probe the URL, and startPlayer builds an
 * OkHttp, DefaultDataSource and manifest-filter stack, adding a cache for VOD and ClearKey DRM
 * when the channel needs it. playerListener and a once-per-second statsRunnable keep the quality
 * badge and buffer readout current; a pending resume seek is applied on STATE_READY, and
 * STATE_ENDED chains to nextEpisode. Live channels get a D-pad channel overlay; VOD gets resume
 * positions, scrub thumbnails and subtitles that are downloaded and attached by reloading the
 * media item. Several fields are public, and the activity is passed to helper objects such as
 * PlayerActivitySubtitleLoadListener and PlayerActivityPlaybackResumeHandler.
 */
package com.eldebex.player

import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.eldebex.player.databinding.ActivityPlayerBinding
import com.eldebex.player.databinding.CustomPlayerControlsBinding
import com.eldebex.player.databinding.DialogAspectRatioBinding
import com.eldebex.player.databinding.DialogGlassListBinding
import com.eldebex.player.databinding.ItemCategorySidebarBinding
import com.eldebex.player.databinding.ItemGlassListBinding
import com.eldebex.player.databinding.ItemOverlayChannelBinding
import com.eldebex.player.databinding.ItemThumbnailBinding
import com.eldebex.player.databinding.TrackSelectionDialogBinding
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.subtitle.SubtitleManager
import com.eldebex.player.subtitle.downloadSubtitle

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize

import java.io.File
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds at most one ExoPlayer at a time. Every path that replaces it goes through releasePlayer
 * first, so the listeners on the old instance stop firing.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPlayerBinding
    private lateinit var controls: CustomPlayerControlsBinding

    /**
     * Null from releasePlayer until startPlayer runs, which can be after a network probe, and
     * again after onDestroy. Every user checks for null.
     */
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    lateinit var headerContainer: View
    lateinit var resumePrefs: SharedPreferences

    /**
     * The URL now playing. Resume positions are keyed by it, and the overlay uses it to highlight
     * and focus the current channel.
     */
    var streamUrl = ""
    /**
     * A positive value is a seek still waiting for STATE_READY. The listener sets it back to 0
     * after seeking.
     */
    var vodResumeTargetMs = 0L
    /**
     * Set by reloadWithSubtitle, so onRestart does not call play while the reloaded media is still
     * preparing.
     */
    var isVodAutoplayPending = false
    var subtitleLoadListener: Player.Listener? = null
    /**
     * Starts at 20, one of the four choices in showSubtitleSizeDialog, so that row shows the check
     * mark first.
     */
    var currentSubtitleSize = 20f

    // Overlay data, filled through applyPlaylistData
    var categoryMap = LinkedHashMap<String, List<Channel>>()
    var categoryKeys: List<String> = emptyList()
    /**
     * showOverlay refuses to open while this is false.
     */
    var isDataReady = false
    var channelCategory = ""
    var currentActiveCategoryIndex = 0
    /**
     * Empty until a category is chosen. In that state categoryMap[""] has no entry, so the overlay
     * shows an empty list, and indexOf gives -1, which is coerced to 0.
     */
    var activeOverlayCategoryKey = ""

    private var isLive = false
    private var groupType = ""
    private var channelName = ""
    private var currentSubUrl = ""
    /**
     * Compared by data-class equality in applyLiveLatencyProfile, so a manifest refresh that
     * repeats the same ServiceDescription does not rebuild the media item again. openStream clears
     * it for each stream.
     */
    private var lastLatencyProfile: LiveLatencyProfile? = null

    private val handler = Handler(Looper.getMainLooper())
    private val hideHeaderRunnable = PlayerActivityHideHeaderRunnable(this)
    /**
     * Reposts itself every 1000 ms until onDestroy removes all of the handler's callbacks.
     */
    private val statsRunnable = object : Runnable {
        override fun run() {
            updateBufferHealth()
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Cancelled on every openStream, so a slow MIME probe for an earlier channel cannot start its
     * player after a newer one.
     */
    private var openJob: Job? = null
    private var nextEpisodeJob: Job? = null
    private var nextEpisode: Channel? = null

    private lateinit var seekThumbs: SeekThumbnailManager
    /**
     * Non-null only between onScrubStart and onScrubStop. Thumbnails that arrive outside that
     * window are dropped by the null-safe call in the seekThumbs callback.
     */
    private var thumbBinding: ItemThumbnailBinding? = null

    private var categoryAdapter: SimpleCategoryAdapter? = null
    private val overlayAdapter = OverlayChannelAdapter()

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            binding.progressBar.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            when (state) {
                Player.STATE_READY -> {
                    // Deferred resume seek (set before the player was ready)
                    if (vodResumeTargetMs > 0) {
                        // The target can be set, or raised by the remote lookup, after prepare, so
                        // it is used on the first READY that sees a positive value. Resetting it
                        // to 0 stops later READY transitions, for example after rebuffering, from
                        // seeking back.
                        player?.seekTo(vodResumeTargetMs)
                        vodResumeTargetMs = 0L
                    }
                }
                Player.STATE_ENDED -> {
                    // A VOD that played to the end loses its resume entry, so reopening it starts
                    // from the beginning.
                    if (!isLive) {
                        clearResumePosition()
                        // Posted so the ended player is not released inside its own callback
                        nextEpisode?.let { next -> handler.post { openStream(next) } }
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Only logs and notifies. The player is left in its error state until another stream
            // is opened.
            Log.w(TAG, "Playback error: ${error.errorCodeName}", error)
            binding.progressBar.visibility = View.GONE
            Toast.makeText(this@PlayerActivity, "Gagal memutar: ${error.errorCodeName}", Toast.LENGTH_SHORT).show()
        }

        // Both events can change the selected video format, whose height the badge reads.
        override fun onTracksChanged(tracks: Tracks) = updateQualityBadge()

        override fun onVideoSizeChanged(videoSize: VideoSize) = updateQualityBadge()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Keeps the display awake for as long as the activity is shown, including while paused.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        playerView = binding.playerView
        headerContainer = binding.headerContainer
        // Maps a stream URL to a position in milliseconds, written by saveResumePosition and read
        // by openStream.
        resumePrefs = getSharedPreferences("resume_positions", MODE_PRIVATE)

        // isLive is read before setupControls, which decides from it whether to attach the scrub
        // preview.
        isLive = intent.getBooleanExtra("IS_LIVE", false)
        groupType = intent.getStringExtra("group_type") ?: ""

        // Bitmaps are shown only while a scrub preview exists. Otherwise the safe call drops them.
        seekThumbs = SeekThumbnailManager(lifecycleScope) { bmp -> thumbBinding?.thumbImage?.setImageBitmap(bmp) }
        seekThumbs.init(this)

        setupControls()
        setupOverlay()
        // The stats loop starts before any player exists. updateBufferHealth returns early while
        // player is null.
        handler.post(statsRunnable)

        // Playback starts before the overlay data loads, so the overlay stays unavailable until
        // loadOverlayData finishes.
        openStream(channelFromIntent())
        loadOverlayData()
    }

    /**
     * Missing extras become empty strings. The blank checks in buildHeaders, isClearKey and
     * buildMediaItem then treat those fields as absent.
     */
    private fun channelFromIntent() = Channel(
        name = intent.getStringExtra("name") ?: "",
        streamUrl = intent.getStringExtra("url") ?: "",
        thumbnail = intent.getStringExtra("thumbnail") ?: "",
        category = intent.getStringExtra("category") ?: "",
        cookie = intent.getStringExtra("cookie") ?: "",
        httpCookie = intent.getStringExtra("httpCookie") ?: "",
        licenseType = intent.getStringExtra("licType") ?: "",
        licenseKey = intent.getStringExtra("licKey") ?: "",
        userAgent = intent.getStringExtra("userAgent") ?: "",
        referer = intent.getStringExtra("referer") ?: "",
        origin = intent.getStringExtra("origin") ?: "",
        subUrl = intent.getStringExtra("subUrl") ?: "",
        httpHeaderJson = intent.getStringExtra("http_header_json") ?: "",
        streamHeadersJson = intent.getStringExtra("stream_headers_json") ?: ""
    )

    // ═══════════════════════════════════════════════════════════════
    // PLAYBACK
    // ═══════════════════════════════════════════════════════════════

    /**
     * Plays a channel in this screen: the intent's on start, an overlay choice or the next episode.
     * Each call rebuilds the player, since headers, cache and DRM belong to the stream.
     */
    private fun openStream(ch: Channel) {
        streamUrl = ch.streamUrl
        channelName = ch.name
        channelCategory = ch.category
        currentSubUrl = ch.subUrl
        // Per-stream state is reset before anything else, so a pending seek, latency profile or
        // next episode from the previous channel cannot carry over.
        vodResumeTargetMs = 0L
        lastLatencyProfile = null
        nextEpisode = null
        nextEpisodeJob?.cancel()
        binding.layoutNextEpisode.visibility = View.GONE
        binding.txtChannelNameHeader.text = ch.name
        showHeader()

        // Once per opened stream
        PlaylistRepository.addToHistory(this, ch)
        // Runs on IO and is not awaited, so a slow or failing count never delays playback.
        lifecycleScope.launch(Dispatchers.IO) { incrementGlobalView(ch.streamUrl.trim()) }

        // The headers and client are built once, so the MIME probe and the player send identical
        // requests.
        val headers = buildHeaders(ch)
        val client = NetworkClientProvider.buildPlayerClient(headers)
        // The old player is released before the previous open job is cancelled. If that job had
        // not yet reached startPlayer, the cancel also stops it from building a player.
        releasePlayer()
        openJob?.cancel()
        openJob = lifecycleScope.launch {
            // May suspend on IO to read the start of the URL, which is why player stays null until
            // this returns.
            val mime = resolveMimeType(ch.streamUrl, client)
            startPlayer(ch, headers, client, mime)

            if (!isLive) {
                // Only VOD gets seek thumbnails and resume positions.
                seekThumbs.setVideoUrl(ch.streamUrl, headers)
                // Local position first; the remote one may still move it forward
                val local = resumePrefs.getLong(streamUrl, 0L)
                // The local value is armed at once, so it still applies at READY if the remote
                // lookup never answers.
                vodResumeTargetMs = local
                // FirebaseSyncManager is given the local position and a
                // PlayerActivityPlaybackResumeHandler holding both that value and the activity.
                FirebaseSyncManager.getRemotePosition(streamUrl, local, PlayerActivityPlaybackResumeHandler(local, this@PlayerActivity))
            }
            // Group types equal to SERIES, ignoring case, get the next-episode lookup.
            if (groupType.equals("SERIES", true)) runStartNextEpisodeMonitor()
        }
    }

    private fun startPlayer(ch: Channel, headers: Map<String, String>, client: OkHttpClient, mime: String?) {
        val msFactory = DefaultMediaSourceFactory(buildDataSourceFactory(ch, headers, client))
        // LocalMediaDrmCallback answers every key request with the fixed key set from
        // clearKeyResponse, so no license server is contacted.
        if (isClearKey(ch)) {
            val drm = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .build(LocalMediaDrmCallback(clearKeyResponse(ch.licenseKey)))
            // The provider returns the same manager for every media item of this player.
            msFactory.setDrmSessionManagerProvider { drm }
        }
        val exo = ExoPlayer.Builder(this).setMediaSourceFactory(msFactory).build()
        exo.addListener(playerListener)
        playerView.player = exo
        player = exo
        // prepare comes after the media item and playWhenReady, so playback starts as soon as the
        // first media is ready.
        exo.setMediaItem(buildMediaItem(ch, mime))
        exo.playWhenReady = true
        exo.prepare()
    }

    private fun buildDataSourceFactory(ch: Channel, headers: Map<String, String>, client: OkHttpClient): DataSource.Factory {
        val http = OkHttpDataSource.Factory(client).setDefaultRequestProperties(headers)
        // DefaultDataSource keeps file:// (downloaded subtitles) readable next to http
        val upstream = DefaultDataSource.Factory(this, http)
        // For a key of the form kid:key, the part before the colon is the key id. The lambda
        // returns the same value for every open, and null turns filtering off.
        val kid = if (isClearKey(ch)) ch.licenseKey.substringBefore(':').trim() else null
        // The manifest filter sits above the network layer, and PlayerActivityLiveLatencyHandler
        // receives any profile it reports.
        val filtered = ManifestFilterDataSourceFactory(upstream, { kid }, PlayerActivityLiveLatencyHandler(this))
        // Live streams skip the cache.
        if (isLive) return filtered
        // VOD reads go through the shared cache from MediaCacheProvider, with the manifest filter
        // as the upstream on a miss.
        return CacheDataSource.Factory()
            .setCache(MediaCacheProvider.get(this))
            .setUpstreamDataSourceFactory(filtered)
    }

    private fun buildMediaItem(ch: Channel, mime: String?): MediaItem {
        val builder = MediaItem.Builder().setUri(ch.streamUrl)
        // A null MIME type leaves ExoPlayer to infer the format from the URL.
        if (mime != null) builder.setMimeType(mime)
        // currentSubUrl is read here rather than ch.subUrl, though openStream has just copied one
        // into the other.
        if (currentSubUrl.isNotBlank()) builder.setSubtitleConfigurations(listOf(subtitleConfig(currentSubUrl)))
        if (isClearKey(ch)) builder.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.CLEARKEY_UUID).build())
        return builder.build()
    }

    private fun subtitleConfig(url: String): MediaItem.SubtitleConfiguration {
        // lastPathSegment excludes the query. Example: .../ep1.ass?x=1 gives "ass" and SSA,
        // .../ep1.vtt gives VTT, and a name with no dot gives "" and falls through to SubRip.
        val ext = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.lowercase(Locale.ROOT)
        val mime = when (ext) {
            "vtt" -> MimeTypes.TEXT_VTT
            "ass", "ssa" -> MimeTypes.TEXT_SSA
            else -> MimeTypes.APPLICATION_SUBRIP
        }
        return MediaItem.SubtitleConfiguration.Builder(Uri.parse(url))
            .setMimeType(mime)
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
    }

    /**
     * Requires both a type containing clearkey, ignoring case, and a colon in the key, so the
     * kid:key split used later has two parts.
     */
    private fun isClearKey(ch: Channel) = ch.licenseType.contains("clearkey", true) && ch.licenseKey.contains(':')

    // "kid:key" in hex -> the ClearKey JSON key set (base64url, no padding)
    private fun clearKeyResponse(licKey: String): ByteArray {
        fun b64(hex: String): String {
            // Dashes are removed so the UUID form works, then hex is read in pairs. For example,
            // "0a1b" becomes the two bytes 0x0a and 0x1b.
            val bytes = hex.trim().replace("-", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            // URL_SAFE without padding is the base64url form that ClearKey key sets use, and
            // NO_WRAP keeps each value on one line.
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        val key = JSONObject()
            .put("kty", "oct")
            .put("kid", b64(licKey.substringBefore(':')))
            .put("k", b64(licKey.substringAfter(':')))
        // Produces {"keys":[{"kty":"oct","kid":...,"k":...}],"type":"temporary"}, the one-key set
        // handed to LocalMediaDrmCallback.
        return JSONObject().put("keys", JSONArray().put(key)).put("type", "temporary").toString().toByteArray()
    }

    /**
     * Links whose path names no known type are read ahead, so HLS or DASH behind such a link gets
     * its MIME type; null lets ExoPlayer infer it from the URL.
     */
    private suspend fun resolveMimeType(url: String, client: OkHttpClient): String? {
        val uri = Uri.parse(url)
        // A URL whose path already reveals DASH, HLS or Smooth Streaming needs no probe.
        if (Util.inferContentType(uri) != C.CONTENT_TYPE_OTHER) return null
        val ext = uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase(Locale.ROOT) ?: ""
        // Common progressive extensions also skip the probe, so only extensionless or unusual
        // links are read ahead.
        if (ext in PROGRESSIVE_EXTENSIONS) return null
        // A failed prefetch gives null, leaving inference to ExoPlayer.
        val text = withContext(Dispatchers.IO) { prefetchManifestText(url, client) } ?: return null
        return when {
            // An MPD tag anywhere in the text marks DASH, while HLS needs #EXTM3U as the first
            // text after leading whitespace.
            text.contains("<MPD") -> MimeTypes.APPLICATION_MPD
            text.trimStart().startsWith("#EXTM3U") -> MimeTypes.APPLICATION_M3U8
            else -> null
        }
    }

    /**
     * Called from the manifest data source (loader thread) with the manifest's ServiceDescription;
     * the same profile is applied once per stream.
     */
    fun applyLiveLatencyProfile(profile: LiveLatencyProfile) {
        // Called on a loader thread, so the player is touched only after posting to the main
        // thread.
        runOnUiThread {
            val p = player ?: return@runOnUiThread
            val item = p.currentMediaItem ?: return@runOnUiThread
            if (profile == lastLatencyProfile) return@runOnUiThread
            lastLatencyProfile = profile
            // Values left unset in the manifest are passed on as the unset constants, so those
            // fields stay unset in the live configuration.
            val live = item.liveConfiguration.buildUpon()
                .setTargetOffsetMs(profile.targetOffsetMs)
                .setMinOffsetMs(profile.minOffsetMs)
                .setMaxOffsetMs(profile.maxOffsetMs)
                .setMinPlaybackSpeed(profile.minPlaybackSpeed)
                .setMaxPlaybackSpeed(profile.maxPlaybackSpeed)
                .build()
            // resetPosition false keeps playback at the current point instead of restarting the
            // live item.
            p.setMediaItem(item.buildUpon().setLiveConfiguration(live).build(), false)
            Log.d(TAG, "Live latency: target=${profile.targetOffsetMs}ms speed=${profile.minPlaybackSpeed}-${profile.maxPlaybackSpeed}")
        }
    }

    private fun releasePlayer() {
        // Only the reference is dropped here. Releasing the player ends all its callbacks.
        subtitleLoadListener = null
        player?.release()
        player = null
    }

    // ═══════════════════════════════════════════════════════════════
    // RESUME POSITION
    // ═══════════════════════════════════════════════════════════════

    private fun saveResumePosition() {
        val p = player ?: return
        // Live streams have no position to resume, and an ended VOD would otherwise resume at its
        // very end.
        if (isLive || p.playbackState == Player.STATE_ENDED) return
        val pos = p.currentPosition
        // A player that never started playing does not overwrite a stored position.
        if (pos <= 0) return
        resumePrefs.edit().putLong(streamUrl, pos).apply()
        // Duration is C.TIME_UNSET, a negative value, until it is known, so it is clamped to 0.
        FirebaseSyncManager.syncSavePosition(streamUrl, pos, p.duration.coerceAtLeast(0L), channelName)
    }

    private fun clearResumePosition() {
        resumePrefs.edit().remove(streamUrl).apply()
        FirebaseSyncManager.syncRemovePosition(streamUrl)
    }

    // ═══════════════════════════════════════════════════════════════
    // HEADER, BADGES, CONTROLS
    // ═══════════════════════════════════════════════════════════════

    private fun showHeader() {
        headerContainer.visibility = View.VISIBLE
        // Removing the pending runnable first restarts the 4 s timer on every call instead of
        // letting an older timer hide the header early.
        handler.removeCallbacks(hideHeaderRunnable)
        handler.postDelayed(hideHeaderRunnable, HEADER_HIDE_DELAY_MS)
    }

    private fun updateQualityBadge() {
        val p = player ?: return
        val height = p.videoFormat?.height ?: 0
        val text = when {
            // Example: a height of 1080 gives "1080p", 720 gives "720p", 576 gives "SD", and 0
            // with audio selected gives "AUDIO". If none of these apply, the text is empty and the
            // badge is hidden.
            height >= 2160 -> "4K"
            height >= 1080 -> "1080p"
            height >= 720 -> "720p"
            height > 0 -> "SD"
            p.currentTracks.isTypeSelected(C.TRACK_TYPE_AUDIO) -> "AUDIO"
            else -> ""
        }
        binding.txtQualityBadge.text = text
        binding.txtQualityBadge.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateBufferHealth() {
        val p = player ?: return
        // Example: 4200 ms buffered shows "4.2s" with an amber dot, 10 s or more is green and
        // under 3 s is red.
        val seconds = p.totalBufferedDuration / 1000f
        binding.txtBufferHealth.text = String.format(Locale.US, "%.1fs", seconds)
        val color = when {
            seconds >= 10f -> "#4CAF50"
            seconds >= 3f -> "#FFC107"
            else -> "#F44336"
        }
        binding.viewBufferDot.backgroundTintList = ColorStateList.valueOf(Color.parseColor(color))
    }

    private fun setupControls() {
        binding.btnBackHeader.setOnClickListener { finish() }
        // Whenever the controller appears, the header is shown too and its hide timer restarts.
        playerView.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
            if (visibility == View.VISIBLE) showHeader()
        })

        // Binds views that the controller layout places inside playerView's hierarchy:
        // btnAspectRatio, btnSettings and exoProgress.
        controls = CustomPlayerControlsBinding.bind(playerView)
        controls.btnAspectRatio.setOnClickListener { showAspectRatioDialog() }
        controls.btnSettings.setOnClickListener { showTrackSelectionDialog() }
        // A long press on the settings button opens the subtitle menu instead of the track dialog.
        controls.btnSettings.setOnLongClickListener { showSubtitleMenu(); true }

        binding.layoutNextEpisode.setOnClickListener { playNextEpisode() }

        if (!isLive) controls.exoProgress.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                // A fresh preview is inflated for each scrub and attached to the root. Calling
                // onScrubMove right away shows the first position at once.
                val tb = ItemThumbnailBinding.inflate(layoutInflater, binding.root, false)
                binding.root.addView(tb.root)
                thumbBinding = tb
                onScrubMove(timeBar, position)
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                val tb = thumbBinding ?: return
                tb.thumbTitle.text = formatTime(position)
                // The frame arrives later through the seekThumbs callback, which sets it into this
                // same preview.
                seekThumbs.requestFrame(position)
                // Keep the preview above the scrub point
                val bar = controls.exoProgress
                val duration = player?.duration ?: 0L
                if (duration > 0) {
                    val loc = IntArray(2)
                    bar.getLocationInWindow(loc)
                    // Example: a bar at x=100 and 1000 px wide, scrubbing to half the duration,
                    // with a 200 px preview, gives 100+500-100=500. On the first move the
                    // preview's width is still 0.
                    val x = loc[0] + bar.width * position / duration - tb.root.width / 2
                    // Clamped so the preview stays fully inside the root's width. The upper bound
                    // is floored at 0 in case the preview is wider than the root.
                    tb.root.translationX = x.toFloat().coerceIn(0f, (binding.root.width - tb.root.width).coerceAtLeast(0).toFloat())
                    tb.root.translationY = (loc[1] - tb.root.height).toFloat()
                }
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                thumbBinding?.let { binding.root.removeView(it.root) }
                thumbBinding = null
                // Stops any frame still being fetched for the scrub that just ended.
                seekThumbs.cancelCurrentJob()
            }
        })
    }

    private fun formatTime(ms: Long): String {
        val s = ms / 1000
        // Example: 3,725,000 ms is 3725 s and shows as "1:02:05", while 65,000 ms shows as
        // "01:05".
        return if (s >= 3600) String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    private fun showAspectRatioDialog() {
        val dialog = Dialog(this)
        val b = DialogAspectRatioBinding.inflate(layoutInflater)
        dialog.setContentView(b.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Any mode other than fill or zoom, such as the fixed-width or fixed-height modes, is
        // shown as Fit.
        when (playerView.resizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> b.radioFill.isChecked = true
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> b.radioZoom.isChecked = true
            else -> b.radioFit.isChecked = true
        }
        b.radioGroupAspect.setOnCheckedChangeListener { _, checkedId ->
            playerView.resizeMode = when (checkedId) {
                b.radioFill.id -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                b.radioZoom.id -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Video quality when the stream offers more than one video track, otherwise the audio tracks.
     */
    private fun showTrackSelectionDialog() {
        val p = player ?: return
        val groups = p.currentTracks.groups
        // Tracks are counted across all video groups. Example: two groups of one track each give
        // 2, which selects the video dialog.
        val videoCount = groups.filter { it.type == C.TRACK_TYPE_VIDEO }.sumOf { it.length }
        // With at most one video track, the dialog offers the audio tracks instead.
        val type = if (videoCount > 1) C.TRACK_TYPE_VIDEO else C.TRACK_TYPE_AUDIO
        val typeGroups = groups.filter { it.type == type }
        if (typeGroups.isEmpty()) {
            Toast.makeText(this, "Tidak ada pilihan track", Toast.LENGTH_SHORT).show()
            return
        }

        val dialog = Dialog(this)
        val b = TrackSelectionDialogBinding.inflate(layoutInflater)
        dialog.setContentView(b.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        b.trackSelectionDialogTitle.text = if (type == C.TRACK_TYPE_VIDEO) "Kualitas Video" else "Audio"
        // Adaptive multi-track selection is allowed only for video. The player's current overrides
        // preselect the rows.
        b.exoTrackSelectionView.init(typeGroups, type == C.TRACK_TYPE_VIDEO, p.trackSelectionParameters.overrides, null, null)

        b.trackSelectionDialogOkButton.setOnClickListener {
            val view = b.exoTrackSelectionView
            // Old overrides of this type are cleared before the view's are added, so choices the
            // user removed do not linger.
            val params = p.trackSelectionParameters.buildUpon()
                .clearOverridesOfType(type)
                .setTrackTypeDisabled(type, view.isDisabled)
            view.overrides.values.forEach { params.addOverride(it) }
            p.trackSelectionParameters = params.build()
            dialog.dismiss()
        }
        b.trackSelectionDialogCancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // ═══════════════════════════════════════════════════════════════
    // NEXT EPISODE
    // ═══════════════════════════════════════════════════════════════

    /**
     * Looks up the episode after the current URL, then checks every second whether the end is
     * near (last 30 s) to offer it in layoutNextEpisode.
     */
    fun startNextEpisodeMonitor() {
        // Cancels the monitor of the previous episode before starting a new one.
        nextEpisodeJob?.cancel()
        nextEpisodeJob = lifecycleScope.launch {
            val next = withContext(Dispatchers.IO) {
                // The series lookup and sort run on IO, ordered by
                // PlayerActivityNextEpisodeComparator.
                val episodes = PlaylistRepository.getEpisodesForSeries(channelName, channelCategory)
                    .sortedWith(PlayerActivityNextEpisodeComparator())
                val idx = episodes.indexOfFirst { it.streamUrl == streamUrl }
                // If the current URL is missing or is the last in the list, the result is null and
                // the coroutine ends without ever showing the banner.
                if (idx >= 0) episodes.getOrNull(idx + 1) else null
            } ?: return@launch
            nextEpisode = next

            while (isActive) {
                delay(1000L)
                // Between streams the player is null, so that tick is skipped.
                val p = player ?: continue
                val remaining = p.duration - p.currentPosition
                // duration > 0 excludes C.TIME_UNSET. Example: a duration of 2,400,000 and
                // position of 2,375,000 leave 25,000 ≤ 30,000, so the banner shows.
                val near = p.duration > 0 && remaining <= NEXT_EPISODE_WINDOW_MS
                val layout = binding.layoutNextEpisode
                // Focus is taken only on the first show, not on every tick.
                if (near && layout.visibility != View.VISIBLE) {
                    layout.visibility = View.VISIBLE
                    layout.requestFocus()
                } else if (!near && layout.visibility == View.VISIBLE) {
                    layout.visibility = View.GONE
                }
            }
        }
    }

    private fun playNextEpisode() {
        val next = nextEpisode ?: return
        // The position is cleared before openStream, which changes streamUrl and so the key.
        clearResumePosition()
        Toast.makeText(this, "Memutar: ${next.name}", Toast.LENGTH_SHORT).show()
        openStream(next)
    }

    // ═══════════════════════════════════════════════════════════════
    // CHANNEL OVERLAY
    // ═══════════════════════════════════════════════════════════════

    private fun setupOverlay() {
        binding.recyclerOverlayCats.layoutManager = LinearLayoutManager(this)
        binding.recyclerOverlayChannels.layoutManager = LinearLayoutManager(this)
        binding.recyclerOverlayChannels.adapter = overlayAdapter
        binding.viewTouchDismiss.setOnClickListener { hideOverlay() }
        binding.btnCloseMenu.setOnClickListener { hideOverlay() }
    }

    private fun loadOverlayData() {
        lifecycleScope.launch {
            val map = withContext(Dispatchers.IO) {
                PlaylistRepository.restoreFromCache(this@PlayerActivity)
                // groupBy keeps categories in order of first appearance, and the LinkedHashMap
                // preserves that order for the sidebar.
                LinkedHashMap(PlaylistRepository.getByGroup(groupType).groupBy { it.category })
            }
            val keys = map.keys.toList()
            // applyPlaylistData receives the map before the category adapter is created, because
            // that adapter binds its counts from categoryMap.
            applyPlaylistData(map, keys)
            categoryAdapter = SimpleCategoryAdapter(keys)
            binding.recyclerOverlayCats.adapter = categoryAdapter
        }
    }

    private val isOverlayVisible get() = binding.overlayChannelList.visibility == View.VISIBLE

    private fun showOverlay() {
        if (!isDataReady) {
            Toast.makeText(this, "Daftar channel belum siap", Toast.LENGTH_SHORT).show()
            return
        }
        // Hiding the controller keeps D-pad keys away from the player controls while the list is
        // open.
        playerView.hideController()
        binding.overlayDim.visibility = View.VISIBLE
        binding.viewTouchDismiss.visibility = View.VISIBLE
        binding.overlayChannelList.visibility = View.VISIBLE
        binding.txtSelectedChannelName.text = channelName
        loadChannelsToOverlay(activeOverlayCategoryKey, true)
    }

    private fun hideOverlay() {
        binding.overlayChannelList.visibility = View.GONE
        binding.overlayDim.visibility = View.GONE
        binding.viewTouchDismiss.visibility = View.GONE
        // Returns focus to the player, so the D-pad and centre keys reach it again.
        playerView.requestFocus()
    }

    /**
     * Shows the channels of one category; focusCurrent scrolls to and focuses the playing channel
     * (opening the overlay), false starts at the top (a category choice).
     */
    fun loadChannelsToOverlay(key: String, focusCurrent: Boolean) {
        activeOverlayCategoryKey = key
        // A key not in categoryKeys gives -1, which is coerced to 0.
        currentActiveCategoryIndex = categoryKeys.indexOf(key).coerceAtLeast(0)
        // A full rebind moves the highlight to the new active category.
        categoryAdapter?.notifyDataSetChanged()
        binding.recyclerOverlayCats.scrollToPosition(currentActiveCategoryIndex)

        val items = categoryMap[key] ?: emptyList()
        overlayAdapter.submit(items)
        val rv = binding.recyclerOverlayChannels
        // Example: a playing channel at index 7 scrolls to 7. If it is not in this category, -1 is
        // coerced to 0.
        val target = if (focusCurrent) items.indexOfFirst { it.streamUrl == streamUrl }.coerceAtLeast(0) else 0
        rv.scrollToPosition(target)
        // Posted because the view holder for target exists only after the layout pass that follows
        // the scroll.
        if (focusCurrent) rv.post { rv.findViewHolderForAdapterPosition(target)?.itemView?.requestFocus() }
    }

    private fun playFromOverlay(ch: Channel) {
        hideOverlay()
        // Choosing the channel that is already playing only closes the overlay.
        if (ch.streamUrl == streamUrl) return
        // Saved before openStream overwrites streamUrl, which is the key.
        saveResumePosition()
        openStream(ch)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are intercepted. Key-up events and every other key go to the
        // default handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                // With the overlay closed, Back falls through to the default handling, which
                // finishes the activity.
                KeyEvent.KEYCODE_BACK -> if (isOverlayVisible) {
                    hideOverlay()
                    return true
                }
                // The menu key opens the list only for live streams.
                KeyEvent.KEYCODE_MENU -> if (isLive && !isOverlayVisible) {
                    showOverlay()
                    return true
                }
                // Centre opens the list only while the controls are hidden, so it still presses
                // the focused control otherwise.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> if (isLive && !isOverlayVisible && !playerView.isControllerVisible) {
                    showOverlay()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    inner class SimpleCategoryAdapter(val keys: List<String>) : RecyclerView.Adapter<SimpleCategoryAdapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemCategorySidebarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            b.root.isFocusable = true
            return VH(b)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val key = keys[position]
            holder.b.catName.text = key
            // The count comes from categoryMap at bind time, so it changes only on a rebind.
            holder.b.catCount.text = (categoryMap[key]?.size ?: 0).toString()
            val active = key == activeOverlayCategoryKey
            holder.b.catContainer.setBackgroundColor(if (active) Color.parseColor("#009688") else Color.TRANSPARENT)
            holder.itemView.setOnClickListener {
                // The position is read at click time, since the holder may have been rebound since
                // it was created.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // The category change runs later in a PlayerActivityOverlayCategoryRunnable
                    // posted with this adapter and position, not inside the click.
                    binding.recyclerOverlayCats.post(PlayerActivityOverlayCategoryRunnable(this@PlayerActivity, this, pos))
                }
            }
        }

        override fun getItemCount() = keys.size

        inner class VH(val b: ItemCategorySidebarBinding) : RecyclerView.ViewHolder(b.root)
    }

    inner class OverlayChannelAdapter : RecyclerView.Adapter<OverlayChannelAdapter.VH>() {
        private var items: List<Channel> = emptyList()

        fun submit(newItems: List<Channel>) {
            // The diff is computed between the old and new lists before items is swapped. Moves,
            // inserts and removes are then dispatched to this adapter.
            val diff = DiffUtil.calculateDiff(PlayerActivityOverlayDiffCallback(items, newItems))
            items = newItems
            diff.dispatchUpdatesTo(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemOverlayChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            b.root.isFocusable = true
            return VH(b)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val ch = items[position]
            holder.b.txtNameSmall.text = ch.name
            // The channel now playing is drawn in amber.
            holder.b.txtNameSmall.setTextColor(if (ch.streamUrl == streamUrl) Color.parseColor("#FFC107") else Color.WHITE)
            Glide.with(holder.b.imgIconSmall).load(ch.thumbnail).placeholder(R.drawable.ic_launcher_background).into(holder.b.imgIconSmall)
            holder.itemView.setOnClickListener { playFromOverlay(ch) }
            // Moving focus through the list updates the name label at the top of the overlay.
            holder.itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) binding.txtSelectedChannelName.text = ch.name
            }
        }

        override fun getItemCount() = items.size

        inner class VH(val b: ItemOverlayChannelBinding) : RecyclerView.ViewHolder(b.root)
    }

    // ═══════════════════════════════════════════════════════════════
    // SUBTITLES
    // ═══════════════════════════════════════════════════════════════

    /** Search / Size / Off in one row; clicks go through PlayerActivitySubtitleMenuClickListener. */
    private fun showSubtitleMenu() {
        val dialog = Dialog(this)
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(24, 24, 24, 24)
        }
        val btnSearch = Button(this).apply { text = "Search" }
        val btnSize = Button(this).apply { text = "Size" }
        val btnOff = Button(this).apply { text = "Off" }
        // One listener serves all three buttons and tells them apart by the clicked view.
        val listener = PlayerActivitySubtitleMenuClickListener(row, btnSearch, btnSize, btnOff, this, dialog)
        for (btn in listOf(btnSearch, btnSize, btnOff)) {
            btn.setOnClickListener(listener)
            row.addView(btn)
        }
        dialog.setContentView(row)
        dialog.show()
    }

    private fun searchSubtitles() {
        // Example: "Show S02E05 (2019)" gives season 2, episode 5 and year "2019". Without an
        // SxxEyy tag, season and episode are 0, and without a year the year is "".
        val match = EPISODE_REGEX.find(channelName)
        val season = match?.groupValues?.get(1)?.toInt() ?: 0
        val episode = match?.groupValues?.get(2)?.toInt() ?: 0
        // The title is cleanSeriesName's result with the episode tag removed and spaces, dashes
        // and dots trimmed from its ends.
        val title = PlaylistRepository.cleanSeriesName(channelName).replace(EPISODE_REGEX, "").trim(' ', '-', '.')
        val year = YEAR_REGEX.find(channelName)?.groupValues?.get(1) ?: ""

        Toast.makeText(this, "Mencari subtitle...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            val results = withContext(Dispatchers.IO) {
                // Both Indonesian and English subtitles are searched.
                SubtitleManager.searchSubtitles(title, year, listOf("id", "en"), season, episode)
            }
            if (results.isEmpty()) {
                Toast.makeText(this@PlayerActivity, "Subtitle tidak ditemukan", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Row order follows results, so the picked index maps straight back to a result.
            showGlassList("Subtitle: $title", results.map { "[${it.source}] ${it.language} - ${it.title}" }) { index, dialog ->
                dialog.dismiss()
                loadSubtitleItem(title, results[index])
            }
        }
    }

    private fun loadSubtitleItem(title: String, item: SubtitleManager.SubtitleItem) {
        Toast.makeText(this, "Mengunduh subtitle...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            // A null path from downloadSubtitle means the download failed.
            val path = withContext(Dispatchers.IO) { downloadSubtitle(this@PlayerActivity, title, item) }
            if (path == null) {
                Toast.makeText(this@PlayerActivity, "Gagal mengunduh subtitle", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The file URI is read through the same data source stack as the stream.
            reloadWithSubtitle(Uri.fromFile(File(path)).toString())
        }
    }

    /** Reloads the current media with the new subtitle and goes on at the same position. */
    private fun reloadWithSubtitle(subUri: String) {
        val p = player ?: return
        val item = p.currentMediaItem ?: return
        // Captured before setMediaItem, which resets the position to the item's default.
        val position = p.currentPosition
        currentSubUrl = subUri

        // Any earlier subtitle listener is removed, so only one is ever attached to the player.
        subtitleLoadListener?.let { p.removeListener(it) }
        val listener = PlayerActivitySubtitleLoadListener(this, position)
        subtitleLoadListener = listener
        p.addListener(listener)
        isVodAutoplayPending = true

        // Text tracks are enabled again in case disableSubtitles turned them off.
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .build()
        // Playback is paused during the reload, and the flag keeps onRestart from resuming early.
        p.playWhenReady = false
        p.setMediaItem(item.buildUpon().setSubtitleConfigurations(listOf(subtitleConfig(subUri))).build())
        p.prepare()
    }

    private fun showSubtitleSizeDialog() {
        val sizes = listOf(16f, 20f, 24f, 28f)
        // Example: with a size of 20 the second row reads "20 sp  ✓".
        showGlassList("Ukuran Subtitle", sizes.map { "${it.toInt()} sp" + if (it == currentSubtitleSize) "  ✓" else "" }) { index, dialog ->
            PlayerActivitySubtitleSizeAction(this, sizes, index, dialog).invoke()
        }
    }

    private fun disableSubtitles() {
        val p = player ?: return
        // Only text tracks are disabled. The subtitle configuration stays on the media item, and
        // reloadWithSubtitle enables the tracks again.
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()
        Toast.makeText(this, "Subtitle dimatikan", Toast.LENGTH_SHORT).show()
    }

    private fun showGlassList(title: String, rows: List<String>, onPick: (Int, Dialog) -> Unit) {
        val dialog = Dialog(this)
        val b = DialogGlassListBinding.inflate(layoutInflater)
        dialog.setContentView(b.root)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        b.txtDialogTitle.text = title
        b.recyclerGlassList.layoutManager = LinearLayoutManager(this)
        // Each row's pick is given together with the dialog, so the caller decides when to dismiss
        // it.
        b.recyclerGlassList.adapter = GlassListAdapter(rows) { index -> onPick(index, dialog) }
        b.btnCloseDialog.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private class GlassListAdapter(
        private val rows: List<String>,
        private val onPick: (Int) -> Unit
    ) : RecyclerView.Adapter<GlassListAdapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val b = ItemGlassListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            b.root.isFocusable = true
            return VH(b)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.b.txtItemName.text = rows[position]
            // The position is read at click time rather than captured at bind time.
            holder.itemView.setOnClickListener { onPick(holder.bindingAdapterPosition) }
        }

        override fun getItemCount() = rows.size

        class VH(val b: ItemGlassListBinding) : RecyclerView.ViewHolder(b.root)
    }

    // ═══════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ═══════════════════════════════════════════════════════════════

    override fun onPause() {
        super.onPause()
        // Runs whenever the activity leaves the foreground, so leaving with Back also stores the
        // position.
        saveResumePosition()
    }

    override fun onStop() {
        super.onStop()
        // Paused here and resumed in onRestart, so a stopped activity does not go on playing.
        player?.pause()
    }

    override fun onRestart() {
        super.onRestart()
        // A pending subtitle reload starts playback itself once ready
        if (!isVodAutoplayPending) player?.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the header timer and the stats loop, including any repost already queued.
        handler.removeCallbacksAndMessages(null)
        seekThumbs.release()
        releasePlayer()
    }

    companion object {
        // also the multi-view's headers
        internal fun buildHeaders(ch: Channel): Map<String, String> {
            // Insertion order is kept, and later writes win: the fields first, then
            // httpHeaderJson, then streamHeadersJson. Example: a userAgent of A and
            // streamHeadersJson {"User-Agent":"B"} send B. Keys are case-sensitive, so
            // "user-agent" would become a separate entry.
            val headers = LinkedHashMap<String, String>()
            if (ch.userAgent.isNotBlank()) headers["User-Agent"] = ch.userAgent
            if (ch.referer.isNotBlank()) headers["Referer"] = ch.referer
            if (ch.origin.isNotBlank()) headers["Origin"] = ch.origin
            if (ch.httpCookie.isNotBlank()) headers["Cookie"] = ch.httpCookie
            for (json in listOf(ch.httpHeaderJson, ch.streamHeadersJson)) {
                if (json.isBlank()) continue
                try {
                    val obj = JSONObject(json)
                    // optString turns numbers and other non-string values into their string form.
                    obj.keys().forEach { key -> headers[key] = obj.optString(key) }
                } catch (e: Exception) {
                    // Invalid JSON is skipped. Headers gathered so far and any from the other JSON
                    // are kept.
                    Log.w(TAG, "Header JSON tidak valid: $json")
                }
            }
            return headers
        }

        private const val TAG = "PlayerActivity"
        private const val HEADER_HIDE_DELAY_MS = 4000L
        private const val NEXT_EPISODE_WINDOW_MS = 30_000L
        /**
         * Paths ending in these extensions go straight to ExoPlayer without a MIME probe.
         */
        private val PROGRESSIVE_EXTENSIONS = setOf("mp4", "mkv", "avi", "ts", "mov", "webm", "m4v", "flv", "mp3", "aac")
        /**
         * Case-insensitive, with a 1–2 digit season and a 1–3 digit episode, so "s1e12" and "S01
         * E012" both match.
         */
        private val EPISODE_REGEX = Regex("(?i)S(\\d{1,2})\\s*E(\\d{1,3})")
        /**
         * Only a four-digit year inside parentheses counts.
         */
        private val YEAR_REGEX = Regex("\\((\\d{4})\\)")

        /**
         * Subtitle menu row: the first button searches, the second picks a size, the third turns
         * subtitles off.
         */
        fun handleSubtitleMenuClick(layout: LinearLayout, searchButton: Button, sizeButton: Button, offButton: Button, activity: PlayerActivity, dialog: Dialog, view: View) {
            // The dialog closes first, and the clicked view is then matched by identity. A view
            // that is none of the three buttons does nothing.
            dialog.dismiss()
            when (view) {
                searchButton -> activity.searchSubtitles()
                sizeButton -> activity.showSubtitleSizeDialog()
                offButton -> activity.disableSubtitles()
            }
        }
    }
}
