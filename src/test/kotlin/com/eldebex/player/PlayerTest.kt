/*
 * Robolectric tests of PlayerActivity and of two helpers it uses, ManifestFilterDataSourceFactory
 * and SeekThumbnailManager, against HTTP streams served by StubServers. open() builds each screen,
 * hooks a state recorder onto its player before start, and keeps the controller in opened so
 * tearDown can destroy any screen a test leaves alive. pump() then moves the main looper and
 * sleeps briefly until a condition holds. The tests cover request headers, watch history, view
 * counts, local and remote resume positions, the aspect dialog, the Menu-key channel overlay, DASH
 * filtering and latency profiles, and seek-thumbnail requests.
 */
package com.eldebex.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.Choreographer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.network.ViewCountRepository
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.res.android.NativeObjRegistry
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayEventReceiver
import org.robolectric.shadows.ShadowToast
import stubs.Generated
import stubs.StubServers

/** PlayerActivity against the stand-in's streams (a generated 8 s WAV behind /live, /movie and /series). */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Each test uses its own stream id, so served(), which matches on route suffix, finds that
     * test's requests even if the request log outlives a test.
     */
    private val base = "http://iptv-server.example:80"
    /**
     * Keys are stream URLs and values are positions in milliseconds, as the resume test writes
     * them with putLong.
     */
    private val prefs get() = TestSupport.context.getSharedPreferences("resume_positions", Context.MODE_PRIVATE)

    @Before fun setUp() {
        TestSupport.start()
        // ExoPlayer runs a second Choreographer (its frame-release thread); with frames paused it can take the main
        // thread's vsync, leaving the main queue behind a traversal barrier for good.
        ShadowChoreographer.setPaused(false)
        TestSupport.saveAccount()
        FirebaseSyncManager.init(TestSupport.context)
    }

    @After fun tearDown() {
        // Every screen still alive is taken through pause, stop and destroy, so no player from
        // this test keeps running into the next one.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // That Choreographer stays for the whole run and would go on taking the main thread's vsync in later test
        // classes that pause frames: its clock listener is taken out.
        if (Thread.getAllStackTraces().keys.none { it.name == "ExoPlayer:FrameReleaseChoreographer" }) return
        // Reads a field by name as declared on class c, making it accessible first; c is passed
        // explicitly because several fields are declared on a superclass or a nested class.
        fun Any.field(c: Class<*>, name: String): Any? = c.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // From the VSyncSampler singleton to its Choreographer, then to that Choreographer's
        // DisplayEventReceiver and its native pointer. The pointer is looked up in
        // ShadowDisplayEventReceiver's registry and dispose is invoked on the object found. A null
        // choreographer field ends tearDown before any of this.
        val sampler = Class.forName("com.google.android.exoplayer2.video.VideoFrameReleaseHelper\$VSyncSampler")
        val choreographer = sampler.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null).field(sampler, "choreographer") ?: return
        val receiver = choreographer.field(Choreographer::class.java, "mDisplayEventReceiver")!!
        val ptr = receiver.field(Class.forName("android.view.DisplayEventReceiver"), "mReceiverPtr") as Long
        val registry = ShadowDisplayEventReceiver::class.java.getDeclaredField("nativeObjRegistry").apply { isAccessible = true }.get(null)
        val native = (registry as NativeObjRegistry<*>).getNativeObject(ptr)
        native.javaClass.getDeclaredMethod("dispose").apply { isAccessible = true }.invoke(native)
    }

    /**
     * Every controller open() creates, destroyed or not; tearDown skips the ones whose activity is
     * already destroyed.
     */
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()

    /** States of the player the screen built on create. */
    private var seen = mutableListOf<Int>()

    /** [paused] holds the player from the start: the stand-in's 8 s play out in a few ms of the moved clock. */
    private fun open(url: String, live: Boolean, group: String = "", paused: Boolean = false, extras: Intent.() -> Unit = {}): ActivityController<PlayerActivity> {
        val c = Robolectric.buildActivity(PlayerActivity::class.java, Intent(TestSupport.context, PlayerActivity::class.java)
            .putExtra("name", "Channel").putExtra("url", url).putExtra("IS_LIVE", live).putExtra("group_type", group)
            .apply(extras)).create().also { opened += it }
        // The player already exists after create() alone. Pausing it and hooking the recorder
        // here, before start and resume, means seen holds every playback state from the first one
        // on.
        val p = c.get().player!!
        if (paused) p.pause()
        seen = states(p)
        // Finishes the lifecycle that create() began, so the returned controller's activity is
        // resumed and visible.
        return c.start().postCreate(null).resume().visible()
    }

    /** Like TestSupport.waitUntil, but moves the clock too: ExoPlayer's playback thread only works as time passes. */
    private fun pump(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        // The deadline is in wall-clock time, while each loop also moves the main looper's clock
        // by 10 ms, so pump waits for both kinds of progress.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * The returned list is appended to from the listener, so it keeps filling as the player
     * changes state after this returns.
     */
    private fun states(p: ExoPlayer) = mutableListOf<Int>().also { s ->
        p.addListener(object : Player.Listener { override fun onPlaybackStateChanged(state: Int) { s += state } })
    }

    /**
     * A URL absent from the result counts as 0, so the first count for a never-played stream has a
     * baseline.
     */
    private fun views(url: String) = runBlocking { ViewCountRepository.getViews(listOf(url)) }[url] ?: 0L

    private fun remotePosition(url: String): Long {
        var got: Long? = null
        // The position arrives through a callback, so it polls with pump until a value is
        // delivered. Each call makes a new request; if none answers, pump fails after 15 s.
        FirebaseSyncManager.getRemotePosition(url, 0L) { got = it }
        pump("remote position") { got != null }
        return got!!
    }

    private fun served(id: String) = StubServers.requests.filter { it.route.endsWith("/$id") }

    @Test
    fun liveChannelPlaysWithItsHeadersIsRememberedAndCounted() {
        val url = "$base/live/demo/demo123/9301.ts"
        val viewsBefore = views(url)
        // Every header source is set at once: userAgent, referer, origin and httpCookie become the
        // standard headers, and both JSON extras add their entries.
        val c = open(url, live = true) {
            putExtra("name", "Demo Live").putExtra("category", "News").putExtra("userAgent", "TestAgent/1.0")
            putExtra("referer", "http://ref.example/").putExtra("origin", "http://origin.example").putExtra("httpCookie", "sid=42")
            putExtra("http_header_json", """{"X-Token":"abc"}""").putExtra("stream_headers_json", """{"X-Device":"tv"}""")
        }
        pump("live READY") { Player.STATE_READY in seen }
        // The first request for the stream must carry all six values; a header the player drops
        // shows up here as null.
        val h = served("9301.ts").first().headers
        assertEquals(listOf("TestAgent/1.0", "http://ref.example/", "http://origin.example", "sid=42", "abc", "tv"),
            listOf("User-Agent", "Referer", "Origin", "Cookie", "X-Token", "X-Device").map { h[it] })
        // Playing a channel puts it at the head of watch history with its URL, name and category.
        PlaylistRepository.getHistory().first().let { assertEquals(listOf(url, "Demo Live", "News"), listOf(it.streamUrl, it.name, it.category)) }
        // The count must grow by exactly one from the value read before opening.
        pump("view counted") { views(url) == viewsBefore + 1 }
        // live positions are not kept
        c.pause().stop().destroy()
        assertFalse(prefs.contains(url))
    }

    @Test
    fun vodResumesAtSavedOrFartherRemotePositionAndSavesOnLeave() {
        val url = "$base/movie/demo/demo123/9302.mp4"
        // Each round opens paused so the position stays where the test put it instead of playing
        // on through the short media.
        fun openPaused() = open(url, live = false, group = "MOVIES", paused = true) { putExtra("userAgent", "TestAgent/1.0") }
        // Both checks are needed: READY alone can be reported before the resume seek has landed.
        fun ActivityController<PlayerActivity>.readyAt(ms: Long) =
            get().player!!.let { it.playbackState == Player.STATE_READY && it.currentPosition == ms }

        var c = openPaused()
        pump("VOD READY") { c.get().player!!.playbackState == Player.STATE_READY }
        assertEquals("TestAgent/1.0", served("9302.mp4").first().headers["User-Agent"])
        // Seeking to 5000 and destroying the screen must write 5000 locally, then to the remote
        // store; the next two rounds depend on that remote 5000.
        c.get().player!!.seekTo(5000)
        c.pause().stop().destroy()
        assertEquals(5000L, prefs.getLong(url, 0))
        // remotePosition asks again on each poll, since the remote write can land after the
        // destroy.
        pump("position synced") { remotePosition(url) == 5000L }

        // the remote position is farther than this device's: it wins and is kept locally
        prefs.edit().putLong(url, 2000).commit()
        c = openPaused()
        pump("resumed at the remote 5000") { c.readyAt(5000) }
        assertEquals(5000L, prefs.getLong(url, 0))
        c.pause().stop().destroy()

        // Now the local 6000 is farther than the remote 5000, so the local position must win.
        prefs.edit().putLong(url, 6000).commit()
        c = openPaused()
        pump("resumed at the local 6000") { c.readyAt(6000) }
        c.pause().stop().destroy()
    }

    @Test
    fun aspectDialogChangesResizeModeAndMenuKeyIsForLiveOnly() {
        val a = open("$base/movie/demo/demo123/9303.mp4", live = false).get()
        val btn = a.findViewById<View>(R.id.btn_aspect_ratio)
        btn.performClick()
        var d = ShadowDialog.getLatestDialog()
        // A freshly opened screen starts in Fit mode.
        assertTrue(d.findViewById<RadioButton>(R.id.radioFit).isChecked)
        d.findViewById<RadioButton>(R.id.radioZoom).performClick()
        // Picking an option changes the player view's resize mode at once and closes the dialog.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.playerView.resizeMode)
        assertFalse(d.isShowing)
        btn.performClick()
        d = ShadowDialog.getLatestDialog()
        // Reopening the dialog marks the mode picked last time.
        assertTrue(d.findViewById<RadioButton>(R.id.radioZoom).isChecked)
        d.findViewById<RadioButton>(R.id.radioFill).performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.resizeMode)

        // This screen was opened with IS_LIVE false, so the Menu key is not consumed and the
        // channel overlay stays hidden.
        assertFalse(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)))
        assertEquals(View.GONE, a.findViewById<View>(R.id.overlayChannelList).visibility)
    }

    @Test
    fun badChannelDataSkipsTheMalformedHeaderMapAndShowsTheError() {
        val a = open("$base/missing/9304.ts", live = true) {
            // The first header map is malformed JSON and the second is valid, showing that one bad
            // map does not stop the other from being applied.
            putExtra("http_header_json", "{not json").putExtra("stream_headers_json", """{"X-Device":"tv"}""")
        }.get()
        pump("error toast") { ShadowToast.getTextOfLatestToast() != null }
        // The /missing/ route is expected to answer with an HTTP error; the toast carries
        // ExoPlayer's error code name.
        assertEquals("Gagal memutar: ERROR_CODE_IO_BAD_HTTP_STATUS", ShadowToast.getTextOfLatestToast())
        // After the error, the loading spinner must be hidden rather than left spinning.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar).visibility)
        // The valid header map still reached the failing request.
        assertEquals("tv", served("9304.ts").first().headers["X-Device"])
    }

    @Test
    fun menuKeyOverlayListsCategoriesAndSwitchesStream() {
        val chans = listOf(Channel("News 1", "$base/live/demo/demo123/9311.ts", category = "News"),
            Channel("News 2", "$base/live/demo/demo123/9312.ts", category = "News"),
            Channel("Sport 1", "$base/live/demo/demo123/9313.ts", category = "Sport"))
        PlaylistRepository.cachedChannels = chans
        // Called after the in-memory list is replaced and before any group or category lookup is
        // made.
        PlaylistRepository.prepareInternalCache()
        // As the code stands every channel is filed under PPV (hidden strings), so a LIVE TV screen's list is empty
        // and this one is given PPV, as the browser gives a PPV channel.
        assertTrue(PlaylistRepository.getByGroup("LIVE TV").isEmpty())
        val a = open(chans[0].streamUrl, live = true, group = "PPV") { putExtra("name", "News 1").putExtra("category", "News") }.get()
        // The overlay data is built asynchronously; isDataReady gates the category check.
        pump("overlay data") { a.isDataReady }
        // Categories appear once each, in the order their first channel appears in the list.
        assertEquals(listOf("News", "Sport"), a.categoryKeys)
        val overlay = a.findViewById<View>(R.id.overlayChannelList)
        val cats = a.findViewById<RecyclerView>(R.id.recyclerOverlayCats)
        val list = a.findViewById<RecyclerView>(R.id.recyclerOverlayChannels)
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtNameSmall).text.toString() }

        // On a live screen the Menu key is consumed and opens the overlay, listing the first
        // category's channels.
        assertTrue(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)))
        assertEquals(View.VISIBLE, overlay.visibility)
        pump("channels listed") { names() == listOf("News 1", "News 2") }
        assertEquals(2, cats.adapter!!.itemCount)
        // Back is consumed while the overlay is open and only closes it.
        assertTrue(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, overlay.visibility)

        assertTrue(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)))
        // Row 1 is Sport. It has to be bound to a view holder before it can be clicked, which
        // needs a layout pass.
        pump("categories laid out") { cats.findViewHolderForAdapterPosition(1) != null }
        cats.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        pump("sport listed") { names() == listOf("Sport 1") }
        // Picking a channel closes the overlay, switches the screen's stream and header, records
        // the channel at the head of history, and requests the new stream.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(chans[2].streamUrl, a.streamUrl)
        assertEquals("Sport 1", a.findViewById<TextView>(R.id.txtChannelNameHeader).text.toString())
        assertEquals(chans[2].streamUrl, PlaylistRepository.getHistory().first().streamUrl)
        pump("switched stream requested") { served("9313.ts").isNotEmpty() }
    }

    @Test
    fun seriesEpisodeFindsNoNextEpisodeAndItsEndClearsTheResumePosition() {
        val ep1 = Channel("Show S01E01", "$base/series/demo/demo123/9321.mkv", category = "Show", cookie = "TAG_EXT:SERIES")
        val ep2 = ep1.copy(name = "Show S01E02", streamUrl = "$base/series/demo/demo123/9322.mkv")
        PlaylistRepository.cachedChannels = listOf(ep1, ep2)
        PlaylistRepository.prepareInternalCache()
        // hidden strings: every channel lands under PPV, so no series has episodes
        assertTrue(PlaylistRepository.getEpisodesForSeries(ep1.name, ep1.category).isEmpty())
        // A saved position is seeded so the end of playback has something to clear.
        prefs.edit().putLong(ep1.streamUrl, 3000).commit()

        val a = open(ep1.streamUrl, live = false, group = "SERIES") { putExtra("name", ep1.name).putExtra("category", "Show") }.get()
        // Not paused, so the episode plays from its resume point to the end as the clock moves.
        pump("episode ended") { a.player!!.playbackState == Player.STATE_ENDED }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // an 8 s episode is always within the last 30 s, yet no prompt: the monitor found no next episode
        val prompt = a.findViewById<View>(R.id.layoutNextEpisode)
        assertEquals(View.GONE, prompt.visibility)
        // Clicking the hidden prompt must switch nothing: the stream stays on episode one and
        // episode two is never requested.
        prompt.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ep1.streamUrl, a.streamUrl)
        assertTrue(served("9322.mkv").isEmpty())
        // Reaching the end removes the episode's resume position instead of saving it.
        assertFalse(prefs.contains(ep1.streamUrl))
    }

    @Test
    fun dashManifestsReachThePlayerWithTheirLatencyProfileAndFilteredToTheKey() {
        val a = open("$base/dash/low-latency.mpd", live = true).get()
        // The profile only arrives once the manifest is read, so the item's live configuration is
        // polled until the target offset is in place.
        pump("latency profile applied") { a.player!!.currentMediaItem!!.liveConfiguration.targetOffsetMs == 3000L }
        val live = a.player!!.currentMediaItem!!.liveConfiguration
        // The minimum and maximum offsets and playback speeds come from the same manifest profile.
        assertEquals(listOf(2000L, 6000L), listOf(live.minOffsetMs, live.maxOffsetMs))
        assertEquals(listOf(0.96f, 1.04f), listOf(live.minPlaybackSpeed, live.maxPlaybackSpeed))

        val b = open("$base/dash/two-kids.mpd", live = false) {
            // With the clearkey extras given, the loaded manifest must have been filtered to the
            // single adaptation set whose key id matches.
            putExtra("licType", "clearkey").putExtra("licKey", "a1b2c3d4e5f647899abcdef012345678:00112233445566778899aabbccddeeff")
        }.get()
        pump("manifest loaded") { b.player!!.currentManifest != null }
        assertEquals(listOf(2L), (b.player!!.currentManifest as DashManifest).getPeriod(0).adaptationSets.map { it.id })
    }

    @Test
    fun manifestFilterKeepsTheKeysSetReadsTheProfileAndPassesMediaThrough() {
        var profile: LiveLatencyProfile? = null
        fun read(path: String, kid: String?, from: Long = 0): ByteArray {
            // Wraps a plain OkHttp factory. The kid lambda supplies the key id to filter on, and
            // the second lambda stores any latency profile the manifest yields.
            val ds = ManifestFilterDataSourceFactory(OkHttpDataSource.Factory(OkHttpClient()), { kid }) { profile = it }.createDataSource()
            // The position lets media be read from an offset, which the last assertion uses.
            ds.open(DataSpec.Builder().setUri(base + path).setPosition(from).build())
            return DataSourceUtil.readToEnd(ds).also { ds.close() }
        }
        // Written with dashes and upper-case letters, the key id still leaves only adaptation set
        // 2.
        val twoKids = read("/dash/two-kids.mpd", "A1B2C3D4-E5F6-4789-9ABC-DEF012345678")
        assertEquals(listOf(2L), DashManifestParser().parse(Uri.parse(base), twoKids.inputStream()).getPeriod(0).adaptationSets.map { it.id })
        // no key, or one that no set carries: the manifest stays whole
        val whole = File(StubServers.dataDir, "dash/two-kids.mpd").readBytes()
        assertArrayEquals(whole, read("/dash/two-kids.mpd", null))
        assertArrayEquals(whole, read("/dash/two-kids.mpd", "ffffffffffffffffffffffffffffffff"))
        // Neither two-kids read reported a latency profile; only the low-latency manifest does.
        assertNull(profile)
        read("/dash/low-latency.mpd", null)
        // The values match the player test above: target offset 3000, minimum 2000, maximum 6000,
        // speeds 0.96 to 1.04.
        assertEquals(LiveLatencyProfile(3000, 2000, 6000, 0.96f, 1.04f), profile)
        // media goes through whole, also from an offset: the sniffed head is served first
        val wav = Generated.wav
        assertArrayEquals(wav, read("/movie/demo/demo123/9306.mp4", "a1b2c3d4e5f647899abcdef012345678"))
        // Worked example: from position 5000 the result must equal the WAV's bytes from index 5000
        // to its end, with nothing repeated or skipped.
        assertArrayEquals(wav.copyOfRange(5000, wav.size), read("/movie/demo/demo123/9306.mp4", null, 5000))
    }

    @Test
    fun scrubbingAsksTheThumbnailPlayerForTheSnappedPosition() {
        val a = open("$base/movie/demo/demo123/9305.mp4", live = false, paused = true).get()
        pump("VOD READY") { a.player!!.playbackState == Player.STATE_READY }
        // seekThumbs is private, so it is reached by reflection.
        val thumbs = PlayerActivity::class.java.getDeclaredField("seekThumbs").apply { isAccessible = true }.get(a) as SeekThumbnailManager
        // the thumbnail player is private: a recording stand-in in its place shows the seeks asked of it
        val field = SeekThumbnailManager::class.java.getDeclaredField("offscreenPlayer").apply { isAccessible = true }
        val offscreen = field.get(thumbs) as ExoPlayer
        // Waits for the thumbnail player to be prepared before it is swapped, so the proxy
        // forwards calls to a ready player.
        pump("thumbnail player READY") { offscreen.playbackState == Player.STATE_READY }
        val seeks = mutableListOf<Long>()
        // The proxy implements ExoPlayer, records only one-argument seekTo calls and forwards
        // every call to the real player.
        field.set(thumbs, Proxy.newProxyInstance(ExoPlayer::class.java.classLoader, arrayOf(ExoPlayer::class.java)) { _, m, args ->
            if (m.name == "seekTo" && args?.size == 1) seeks += args[0] as Long
            m.invoke(offscreen, *(args ?: emptyArray()))
        })
        val bar = a.findViewById<View>(R.id.exo_progress)
        // Touches at three quarters of the bar's width, halfway down its height.
        fun touch(action: Int) = bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * 0.75f, bar.height / 2f, 0))
        assertTrue(touch(MotionEvent.ACTION_DOWN))
        // Three quarters of the 8 s media is 6 s, which the title shows as 00:06.
        assertEquals("00:06", a.findViewById<TextView>(R.id.thumbTitle).text.toString())
        pump("thumbnail seek") { seeks.isNotEmpty() }
        // The 6000 ms touch falls in the 0–9 999 ms bucket, so the thumbnail player seeks to 0.
        assertEquals(listOf(0L), seeks)
        // Robolectric renders no frame (nor has the stand-in's WAV a picture): the preview stays empty
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(a.findViewById<ImageView>(R.id.thumbImage).drawable)
        touch(MotionEvent.ACTION_UP)
        // Releasing the bar removes the preview title from the view hierarchy, so findViewById
        // returns null.
        assertNull(a.findViewById<View>(R.id.thumbTitle))
        // two requests in one 10 s bucket: one seek, to its start
        thumbs.requestFrame(23_400)
        thumbs.requestFrame(29_999)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The earlier seek to 0 stays in the list; the two requests add only 20 000.
        assertEquals(listOf(0L, 20_000L), seeks)
        // a scrub let go inside the render wait still pauses the thumbnail player
        assertTrue(touch(MotionEvent.ACTION_DOWN))
        // Waits until the thumbnail player has been told to play before releasing the bar.
        pump("thumbnail play") { offscreen.playWhenReady }
        touch(MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(offscreen.playWhenReady)
    }
}
