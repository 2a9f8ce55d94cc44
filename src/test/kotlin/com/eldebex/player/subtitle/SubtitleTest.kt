package com.eldebex.player.subtitle

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.PlayerActivity
import com.eldebex.player.R
import com.eldebex.player.TestSupport
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class SubtitleTest {
    /**
     * Every search passes these languages, and within each source the results come back in this
     * order, id before en.
     */
    private val langs = listOf("id", "en")

    @Before fun setUp() {
        TestSupport.start()
        // no BlobView on these screens: frames run freely (with paused frames a first window's traversal
        // barrier can hold back the player's callbacks)
        ShadowChoreographer.setPaused(false)
        // Puts the token, its time and the remaining count back to their start values, so the
        // first download in a test signs in afresh.
        SubtitleManager.opensubToken = null
        SubtitleManager.opensubTokenTime = 0L
        SubtitleManager.opensubRemaining = -1
        // Null brings the stub's quota back to opensubtitles.json's daily_quota.
        StubServers.setOpenSubtitlesQuota(null)
        // Empties the Firestore subtitle cache; without this a search could be answered from
        // results an earlier test stored, and make no API calls.
        val cache = FirebaseFirestore.getInstance().collection("subtitle_cache")
        runBlocking { cache.get().await().documents.forEach { cache.document(it.id).delete() } }
    }

    /**
     * Season and episode 0 make a movie search; the second argument is always passed empty.
     */
    private fun search(title: String, season: Int = 0, episode: Int = 0) =
        runBlocking { SubtitleManager.searchSubtitles(title, "", langs, season, episode) }

    /**
     * Only requests to the two search hosts count, so a search answered from the cache shows up as
     * an empty list.
     */
    private fun apiCalls() = StubServers.requests.filter { it.host == "api.subdl.com" || it.host == "api.opensubtitles.com" }

    private fun srt(name: String) = File(StubServers.dataDir, "subtitles/$name").readBytes()

    @Test
    fun searchMergesBothSourcesSubdlFirstThenServesTheCache() {
        val episode = search("Night Harbor S01E01", 1, 1)
        // SubDL rows come before OpenSubtitles rows, and each source lists them in langs order.
        assertEquals(listOf("SubDL id", "SubDL en", "OpenSubtitles id", "OpenSubtitles en"), episode.map { "${it.source} ${it.language}" })
        assertEquals(listOf(1, 1, 1, 1), episode.map { it.episodePackCount })
        val subdl = apiCalls().single { it.host == "api.subdl.com" }
        // The SubDL query carries the title without its S01E01 tag, the languages upper-cased and
        // comma-joined, and season and episode as plain numbers.
        assertEquals(listOf("Night Harbor", "ID,EN", "1", "1"), listOf("film_name", "languages", "season_number", "episode_number").map { subdl.param(it) })

        StubServers.clearRequests()
        // The same search again comes back equal from the Firestore cache, with no call to either
        // host.
        assertEquals(episode, search("Night Harbor S01E01", 1, 1))
        assertEquals(emptyList<Any>(), apiCalls())

        val movie = search("Iron Meadow")
        assertEquals(listOf("SubDL id", "SubDL en", "OpenSubtitles id", "OpenSubtitles en"), movie.map { "${it.source} ${it.language}" })
        assertEquals(listOf(0, 0, 0, 0), movie.map { it.episodePackCount })
        // A movie search sends SubDL no type parameter.
        assertNull(apiCalls().single { it.host == "api.subdl.com" }.param("type"))
    }

    @Test
    fun titleWithoutSubtitlesGivesEmptyListUncachedAndOneSourceDownLeavesTheOther() {
        assertEquals(emptyList<Any>(), search("Paper Lantern"))
        StubServers.clearRequests()
        assertEquals(emptyList<Any>(), search("Paper Lantern"))
        // An empty result is not cached: the repeat search calls both hosts again, one request
        // each.
        assertEquals(2, apiCalls().size)

        // With OpenSubtitles refusing connections, the search still returns SubDL's two results
        // instead of failing; the finally block restarts the host for later tests.
        StubServers.stop("api.opensubtitles.com")
        try {
            assertEquals(listOf("SubDL", "SubDL"), search("Iron Meadow").map { it.source })
        } finally {
            StubServers.start("api.opensubtitles.com")
        }
    }

    @Test
    fun openSubtitlesSignsInCountsQuotaDropsTokenOn401AndStopsOn406() {
        val fileId = search("Iron Meadow").first { it.source == "OpenSubtitles" && it.language == "id" }.fileId
        val logins = { StubServers.requests.count { it.path == "/api/v1/login" } }
        val get = { runBlocking { SubtitleManager.downloadOpenSubtitle(fileId) } }

        // The first download signs in once and stores the remaining count from the reply, 4
        // afterwards.
        assertArrayEquals(srt("Iron Meadow.id.srt"), get())
        assertNotNull(SubtitleManager.opensubToken)
        assertEquals(4, SubtitleManager.opensubRemaining)
        assertEquals(1, logins())

        // a token older than 23 h is renewed first
        SubtitleManager.opensubTokenTime -= 24 * 60 * 60 * 1000L
        // With the stored time moved back 24 h, the next download signs in again before fetching,
        // and the count drops to 3.
        assertNotNull(get())
        assertEquals(2, logins())
        assertEquals(3, SubtitleManager.opensubRemaining)

        // Once the server forgets its tokens, the next download returns null and drops the kept
        // token; the one after it signs in again, making the third login.
        StubServers.expireOpenSubtitlesTokens()
        assertNull(get())
        assertNull(SubtitleManager.opensubToken)
        assertNotNull(get())
        assertEquals(3, logins())

        // With no downloads left, the download returns null and remaining becomes 0, but the token
        // is kept.
        StubServers.setOpenSubtitlesQuota(0)
        assertNull(get())
        assertEquals(0, SubtitleManager.opensubRemaining)
        assertNotNull(SubtitleManager.opensubToken)
    }

    @Test
    fun subdlDownloadIsUnpackedKeptLocallyAndNullWhenTheHostIsDown() {
        val items = search("Night Harbor S01E02", 1, 2)
        val item = items.single { it.source == "SubDL" }
        // The download unzips the archive from dl.subdl.com, writes the srt under
        // filesDir/subtitles and returns its path.
        val path = runBlocking { downloadSubtitle(TestSupport.context, "Night Harbor", item) }!!
        assertEquals(File(TestSupport.context.filesDir, "subtitles"), File(path).parentFile)
        assertArrayEquals(srt("Night Harbor.S01E02.en.srt"), File(path).readBytes())

        // With the download host down, the file already on disk is returned again; once it is
        // deleted, the call returns null and creates no file.
        StubServers.stop("dl.subdl.com")
        try {
            assertEquals(path, runBlocking { downloadSubtitle(TestSupport.context, "Night Harbor", item) })
            File(path).delete()
            assertNull(runBlocking { downloadSubtitle(TestSupport.context, "Night Harbor", item) })
            assertFalse(File(path).exists())
        } finally {
            StubServers.start("dl.subdl.com")
        }
    }

    /** Like TestSupport.waitUntil, but the clock moves: ExoPlayer's playback thread works on delayed messages. */
    private fun waitPlaying(what: String, done: () -> Boolean) {
        // The limit is 20 s of real time. Each pass moves the Robolectric clock 10 ms so delayed
        // main-thread work runs, then sleeps 5 ms so ExoPlayer's own thread gets real time.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * Opens PlayerActivity on a stream from the stub XUI server; an empty subUrl gives the item no
     * sidecar subtitle.
     */
    private fun openPlayer(name: String, subUrl: String = ""): PlayerActivity {
        val intent = Intent(TestSupport.context, PlayerActivity::class.java).putExtra("name", name)
            .putExtra("url", "http://iptv-server.example:80/movie/demo/demo123/3002.mp4").putExtra("subUrl", subUrl)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // ready, or already past it: the stand-in's 8 s stream plays out fast here
        waitPlaying("player ready") { (activity.player?.playbackState ?: 0) >= Player.STATE_READY }
        return activity
    }

    /** Long press on settings, then one of the menu's three buttons. */
    private fun menu(activity: PlayerActivity, button: String) {
        activity.findViewById<View>(R.id.btn_settings).performLongClick()
        // findViewsWithText matches any view whose text contains the word, ignoring case, and
        // single() fails the test unless exactly one view in the newest dialog matches.
        val row = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, button, View.FIND_VIEWS_WITH_TEXT) }
        (row.single() as Button).performClick()
    }

    private fun pickRow(dialog: Dialog, index: Int): String {
        val rv = dialog.findViewById<RecyclerView>(R.id.recyclerGlassList)
        // A RecyclerView only creates its row views during layout, and the dialog's list has none
        // here until it is measured and laid out at 800 by 1200, so getChildAt would find nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 800, 1200)
        val row = rv.getChildAt(index)
        row.performClick()
        // Returns the clicked row's name so the test can check which entry was chosen.
        return row.findViewById<TextView>(R.id.txtItemName).text.toString()
    }

    @Test
    fun chosenSubtitleShowsInThePlayerAtTheKeptPosition() {
        val sidecar = "http://iptv-server.example:80/subs/Iron%20Meadow.en.srt"
        val activity = openPlayer("Iron Meadow", sidecar)
        val p = activity.player!!
        // The sidecar URL given as subUrl becomes the item's only subtitle configuration, and a
        // text track ends up selected.
        assertEquals(sidecar, p.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.single().uri.toString())
        assertTrue(p.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT))
        assertTrue(StubServers.requests.any { it.route == "/subs/Iron Meadow.en.srt" })
        p.pause()
        p.seekTo(3000)
        // The listener is added after the test's own seek to 3000, so the list only catches seeks
        // made later by the reload.
        val seeks = mutableListOf<Long>()
        p.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs
            }
        })

        menu(activity, "Search")
        val menuDialog = ShadowDialog.getLatestDialog()
        // The results open as a new dialog, so the wait ends once the latest dialog is no longer
        // the menu.
        waitPlaying("results") { ShadowDialog.getLatestDialog() !== menuDialog }
        assertEquals("[SubDL] id - Iron Meadow.id", pickRow(ShadowDialog.getLatestDialog(), 0))

        val sub = { p.currentMediaItem!!.localConfiguration!!.subtitleConfigurations.single() }
        // The reload counts as finished when the subtitle URI is a local file and the activity has
        // no autoplay pending.
        waitPlaying("reload") { sub().uri.scheme == "file" && !activity.isVodAutoplayPending }
        val file = File(sub().uri.path!!)
        assertEquals(File(activity.filesDir, "subtitles"), file.parentFile)
        assertArrayEquals(srt("Iron Meadow.id.srt"), file.readBytes())
        // the reloaded item goes on where the old one stood, and plays
        assertEquals(listOf(3000L), seeks)
        assertTrue(p.playWhenReady)
        assertTrue(p.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT))
    }

    @Test
    fun menuSearchWithoutResultsToastsSizeSetsAndOffDisablesText() {
        // The stub data has no subtitles for Paper Lantern, so the menu search ends in the
        // not-found toast.
        val activity = openPlayer("Paper Lantern")
        menu(activity, "Search")
        waitPlaying("toast") { ShadowToast.getTextOfLatestToast() == "Subtitle tidak ditemukan" }

        menu(activity, "Size")
        val sizes = ShadowDialog.getLatestDialog()
        // Row 2 of the size list is 24 sp; picking it sets the size and closes the dialog.
        assertEquals("24 sp", pickRow(sizes, 2))
        assertEquals(24f, activity.currentSubtitleSize)
        assertFalse(sizes.isShowing)

        menu(activity, "Off")
        // Off works through track selection, by adding the text type to the disabled track types.
        assertTrue(C.TRACK_TYPE_TEXT in activity.player!!.trackSelectionParameters.disabledTrackTypes)
    }
}
