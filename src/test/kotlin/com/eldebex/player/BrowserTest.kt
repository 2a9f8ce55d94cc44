/*
 * Robolectric tests that open BrowserActivity for one content type and drive it through its views.
 * They cover sidebar order and pinning, debounced search, category reload behind a progress
 * dialog, the extras a card click sends, view counts, favourite sync with Firestore, long-press
 * options and D-pad focus. Each test seeds the playlist cache and starts from Firestore
 * collections cleared in setUp. It then moves the main looper by hand: frames steps the clock,
 * settle polls, and quiet lets background results land.
 */
package com.eldebex.player

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.network.ViewCountRepository
import com.eldebex.player.util.FavoriteManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.security.MessageDigest
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val ctx get() = TestSupport.context
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * The favourites collection path: the first 24 hex characters of an MD5 digest of this string.
     */
    private val favPath get() = "users/" + MessageDigest.getInstance("MD5")
        .digest("http://iptv-server.example:80:demo".toByteArray()).joinToString("") { "%02x".format(it) }.take(24) + "/favorites"

    /**
     * Both collections are emptied before each test, so view counts and remote favourites from
     * earlier tests cannot leak into its assertions.
     */
    @Before fun setUp() {
        TestSupport.start()
        TestSupport.saveAccount()
        FirebaseSyncManager.init(ctx)
        listOf("view_counts", favPath).forEach { p -> db.collection(p).get().result.documents.forEach { db.collection(p).document(it.id).delete() } }
    }

    /**
     * Stream URL, referer and user agent all derive from n, so two calls with the same n name the
     * same stream; later tests rely on this when they expect UA/7 and ref.example/7.
     */
    private fun ch(n: Int, name: String, cat: String) = Channel(name, "http://iptv-server.example/live/$n.ts",
        category = cat, referer = "https://ref.example/$n", userAgent = "UA/$n")

    /**
     * Replaces the cached channel list, then calls prepareInternalCache, so the activity opened
     * next sees the new channels.
     */
    private fun playlist(vararg chs: Channel) { PlaylistRepository.cachedChannels = chs.toList(); PlaylistRepository.prepareInternalCache() }

    /**
     * Advances the paused main looper's clock by ms and runs what falls due, letting tests hit
     * debounce deadlines to the millisecond.
     */
    private fun frames(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls through TestSupport.waitUntil, advancing 20 ms of looper time before each check of
     * cond.
     */
    private fun settle(what: String, cond: () -> Boolean) = TestSupport.waitUntil(what) { frames(20); cond() }
    /**
     * Gives background threads 150 ms of real time, then runs already-posted main-thread work
     * without moving the clock, so a later assertion sees any result that was going to arrive.
     */
    private fun quiet() { Thread.sleep(150); shadowOf(Looper.getMainLooper()).idle() }

    private fun open(type: String): BrowserActivity {
        val a = Robolectric.buildActivity(BrowserActivity::class.java, Intent(ctx, BrowserActivity::class.java).putExtra("TYPE", type)).setup().get()
        // Waits until every adapter item has a child view, so card can find a view holder at any
        // position.
        settle("$type grid laid out") { a.adapterGrid?.itemCount == a.findViewById<RecyclerView>(R.id.recyclerGrid).childCount }
        return a
    }

    private fun count(a: BrowserActivity) = a.adapterGrid!!.itemCount
    private fun card(a: BrowserActivity, i: Int) = a.findViewById<RecyclerView>(R.id.recyclerGrid).findViewHolderForAdapterPosition(i)!!.itemView
    private fun sidebar(a: BrowserActivity) = a.findViewById<RecyclerView>(R.id.recyclerCategories)
        .let { rv -> (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView } }
    /**
     * The pin prefix is stripped, so a category reads the same pinned or not, e.g. Zeta=1 in both
     * states.
     */
    private fun labels(a: BrowserActivity) = sidebar(a).map { it.text(R.id.catName).removePrefix("📌 ") + "=" + it.text(R.id.catCount) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Intent.extras(vararg keys: String) = keys.map { getStringExtra(it) }

    @Test
    fun sidebarOrdersAllFavouritesPinnedRestAndLongPressPins() {
        playlist(ch(1, "News One", "News"), ch(2, "News Two", "News"), ch(3, "Match Day", "Sports"), ch(4, "Last Call", "Zeta"))
        // Uses the same n as Match Day, so this marks channel 3's stream as a favourite; the name
        // and category do not matter.
        FavoriteManager.addFavorite(ctx, ch(3, "", "").streamUrl)
        val a = open("PPV")
        assertEquals(listOf("🎫 ALL PPV EVENTS=4", "★ FAVORIT=1", "News=2", "Sports=1", "Zeta=1"), labels(a))
        assertEquals(4, count(a))
        // Index 3 is Sports, which leaves only Match Day in the grid.
        sidebar(a)[3].performClick()
        frames()
        assertEquals("Match Day", card(a, 0).text(R.id.txtTitle))
        assertEquals(1, count(a))

        val pins = ctx.getSharedPreferences("BROWSER_PREFS", Context.MODE_PRIVATE)
        // Long presses on the all entry and the favourites entry must leave the pin set unwritten.
        sidebar(a)[0].performLongClick()
        sidebar(a)[1].performLongClick()
        assertNull("system entries are not pinned", pins.getStringSet("pinned_cats_PPV", null))
        // Index 4 is Zeta; once pinned, it moves to index 2, right after the two system entries.
        assertTrue(sidebar(a)[4].performLongClick())
        assertEquals("📌 Di-pin: Zeta (selalu tampil paling atas)", ShadowToast.getTextOfLatestToast())
        settle("Zeta pinned up") { labels(a)[2] == "Zeta=1" }
        assertEquals(listOf("🎫 ALL PPV EVENTS=4", "★ FAVORIT=1", "Zeta=1", "News=2", "Sports=1"), labels(a))
        frames()
        assertEquals("Match Day", card(a, 0).text(R.id.txtTitle))
        // Zeta now sits at index 2; the second long press unpins it and leaves an empty set rather
        // than a missing key.
        sidebar(a)[2].performLongClick()
        assertEquals("📌 Pin dilepas: Zeta", ShadowToast.getTextOfLatestToast())
        settle("Zeta back in place") { labels(a)[4] == "Zeta=1" }
        assertEquals(emptySet<String>(), pins.getStringSet("pinned_cats_PPV", null))
    }

    @Test
    fun searchWaits250msAndBlankRestoresCategory() {
        playlist(ch(1, "PPV Title Fight", "PPV"), ch(2, "PPV Grand Prix", "PPV"), ch(3, "PPV Concert Night", "PPV"))
        val a = open("PPV")
        val et = a.findViewById<EditText>(R.id.etSearch)
        et.setText("grand")
        // 249 ms is one short of the delay, and quiet confirms that nothing filters late.
        frames(249); quiet()
        assertEquals(3, count(a))
        // The 250th millisecond fires the filter, which settle then waits for.
        frames(1)
        settle("filtered") { count(a) == 1 }
        assertEquals("PPV Grand Prix", card(a, 0).text(R.id.txtTitle))
        // Whitespace-only text counts as blank and restores the full category after the same
        // delay.
        et.setText("  ")
        frames(250)
        settle("category back") { count(a) == 3 }
    }

    @Test
    fun movieSearchWaits450msNeedsFourLettersAndCardOpensDetail() {
        val a = open("MOVIES")
        val iron = Channel("Iron Meadow", "http://iptv-server.example/5002.mp4", "http://iptv-server.example/5002.png",
            "Drama", "TAG_EXT:MOVIE", referer = "https://ref.example/m", subUrl = "http://iptv-server.example/5002.srt")
        // getByGroup("MOVIES") is empty as the code stands
        a.rebuildAdapters(listOf("🎬 ALL MOVIES"), mapOf("🎬 ALL MOVIES" to listOf(iron, ch(2, "Silent Orbit", "Sci-Fi"), ch(3, "Paper Kites", "Family"))))
        val et = a.findViewById<EditText>(R.id.etSearch)
        et.setText("Iro")
        // Three letters stay below the minimum, so even the full 450 ms leaves the list
        // unfiltered.
        frames(450); quiet()
        assertEquals(3, count(a))
        et.setText("Iron")
        // With a valid query, 449 ms is still one short.
        frames(449); quiet()
        assertEquals(3, count(a))
        frames(1)
        settle("filtered") { count(a) == 1 }

        card(a, 0).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(SeriesDetailActivity::class.java.name, i.component!!.className)
        // The cookie extra carries the TAG_EXT marker, and poster is the channel's thumbnail.
        assertEquals(listOf("Iron Meadow", iron.thumbnail, "Drama", iron.streamUrl, iron.subUrl, "TAG_EXT:MOVIE", "https://ref.example/m"),
            i.extras("title", "poster", "category", "url", "subUrl", "cookie", "referer"))
        // Dropping back under four letters restores the whole list after the delay.
        et.setText("Iro")
        frames(450)
        assertEquals(3, count(a))
    }

    @Test
    fun reloadButtonRefetchesCategoryBehindProgressPopup() {
        playlist(ch(1, "Old Bout", "Boxing"))
        val a = open("PPV")
        val reload = a.findViewById<View>(R.id.btnReloadCategory)
        // The dialog shows at once, so d is the reload popup.
        reload.performClick()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("Updating PPV...", d.findViewById<TextView>(R.id.lblProgressTitle).text.toString())
        settle("popup closed") { !d.isShowing }
        // The old Boxing channel stays beside three PPV-category channels from the reloaded
        // source, giving 4.
        settle("PPV source in the grid") { count(a) == 4 }
        // The percent label is read after the dialog closes and keeps its last value.
        assertEquals("100%", d.findViewById<TextView>(R.id.lblProgressPercent).text.toString())
        assertEquals(listOf("🎫 ALL PPV EVENTS=4", "Boxing=1", "PPV=3"), labels(a))

        // both panels down: the download is empty, the grid stays and the popup still closes
        val panels = listOf("panel-primary.example", "panel-backup.example")
        // Both StubServers hosts stop for the failure path; finally restarts them so later tests
        // still reach them.
        panels.forEach { StubServers.stop(it) }
        try {
            reload.performClick()
            assertTrue(d.isShowing)
            settle("popup closed again") { !d.isShowing }
            assertEquals(4, count(a))
        } finally { panels.forEach { StubServers.start(it) } }
    }

    @Test
    fun liveCardOpensPlayerWithItsExtrasAndShowsNoViews() {
        val c = ch(7, "PPV Title Fight", "PPV").copy(thumbnail = "http://iptv-server.example/7.png", origin = "https://origin.example",
            subUrl = "http://iptv-server.example/7.srt", licenseType = "clearkey", licenseKey = "k:v", httpCookie = "session=abc",
            httpHeaderJson = "{\"X-Token\":\"t\"}", streamHeadersJson = "X-Device=tv")
        playlist(c)
        // A view count exists for this live stream, yet its card must keep txtViews hidden.
        runBlocking { ViewCountRepository.incrementView(c.streamUrl) }
        val a = open("PPV")
        quiet()
        assertEquals(View.GONE, card(a, 0).findViewById<View>(R.id.txtViews).visibility)
        card(a, 0).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, i.component!!.className)
        // category and group_type both read PPV here, because the channel's category and the
        // screen type are both PPV.
        assertEquals(listOf(c.name, c.streamUrl, c.thumbnail, "PPV", "UA/7", "https://ref.example/7", c.origin, c.subUrl, "clearkey", "k:v",
            "session=abc", c.httpHeaderJson, "X-Device=tv", "PPV"), i.extras("name", "url", "thumbnail", "category", "userAgent", "referer",
            "origin", "subUrl", "licType", "licKey", "httpCookie", "http_header_json", "stream_headers_json", "group_type"))
        assertTrue(i.getBooleanExtra("IS_LIVE", false))
    }

    @Test
    fun historyCardsShowViewsAndOpenFreshEntryNeverLive() {
        val movie = Channel("Iron Meadow", "http://iptv-server.example/5002.mp4", category = "Drama", cookie = "TAG_EXT:MOVIE",
            referer = "https://fresh.example")
        val episode = Channel("Night Harbor", "http://iptv-server.example/6001.mkv", category = "Drama Series", cookie = "TAG_EXT:SERIES")
        playlist(movie, episode)
        // History holds a copy with a stale referer; the click must send the playlist's fresh
        // referer instead.
        PlaylistRepository.replaceHistory(ctx, listOf(movie.copy(referer = "https://stale.example"), episode))
        runBlocking { repeat(2) { ViewCountRepository.incrementView(movie.streamUrl) } }
        val a = open("HISTORY")
        val views = { a.findViewById<RecyclerView>(R.id.recyclerGrid).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.txtViews) }
        // Counts arrive asynchronously, so the test polls until the label turns visible.
        settle("views on the movie card") { views()?.visibility == View.VISIBLE }
        assertEquals("👁 2", views()!!.text.toString())
        assertEquals(View.GONE, card(a, 1).findViewById<View>(R.id.txtViews).visibility)

        card(a, 0).performClick()
        var i = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, i.component!!.className)
        assertEquals(listOf("https://fresh.example", "MOVIES"), i.extras("referer", "group_type"))
        // The default is true, so only an explicit false passes; group_type follows the TAG_EXT
        // cookie, MOVIES here and SERIES below.
        assertFalse(i.getBooleanExtra("IS_LIVE", true))
        card(a, 1).performClick()
        i = shadowOf(a).nextStartedActivity
        assertEquals(listOf(episode.streamUrl, "SERIES"), i.extras("url", "group_type"))
        assertFalse(i.getBooleanExtra("IS_LIVE", true))
    }

    @Test
    fun favouriteScreenMergesRemoteFavouritesFirst() {
        val desk = ch(1, "Morning Desk", "News")
        val music = ch(2, "Music Box", "Music")
        playlist(desk, music)
        // The favourite is written only to Firestore before the screen opens; the checks below
        // expect it merged into the local favourites.
        db.collection(favPath).document("remote").set(mapOf("streamUrl" to music.streamUrl), SetOptions.merge())
        val a = open("FAVORITE")
        // the all entry holds the whole playlist: getByGroup has no FAVORITE group
        assertEquals(listOf("★ ALL FAVORITES=2", "★ FAVORIT=1", "News=1", "Music=1"), labels(a))
        assertTrue(FavoriteManager.isFavorite(ctx, music.streamUrl))
        // Index 1 is the favourites entry, which holds only the remote favourite.
        sidebar(a)[1].performClick()
        frames()
        assertEquals(1, count(a))
        card(a, 0).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(listOf(music.streamUrl, "FAVORITE"), i.extras("url", "group_type"))
        assertTrue(i.getBooleanExtra("IS_LIVE", false))
    }

    @Test
    fun longPressOptionsToggleFavouriteAndRemoveHistory() {
        val c = ch(1, "PPV Grand Prix", "PPV")
        playlist(c)
        var a = open("PPV")
        // Long-presses the first card and returns the favourite button of the options dialog that
        // opens.
        val option = { act: BrowserActivity -> card(act, 0).performLongClick(); ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFavorite) }
        // Stream URLs of every favourite document currently in Firestore.
        val remote = { db.collection(favPath).get().result.documents.mapNotNull { it.getString("streamUrl") } }
        option(a).run { assertEquals("Tambah ke Favorit", text.toString()); performClick() }
        assertEquals("★ Ditambahkan ke Favorit", ShadowToast.getTextOfLatestToast())
        assertTrue(FavoriteManager.isFavorite(ctx, c.streamUrl))
        // The remote write is asynchronous, so both the add and the removal are polled.
        settle("remote favourite") { remote() == listOf(c.streamUrl) }
        option(a).run { assertEquals("Hapus dari Favorit", text.toString()); performClick() }
        assertFalse(FavoriteManager.isFavorite(ctx, c.streamUrl))
        settle("remote favourite gone") { remote().isEmpty() }

        // On the history screen, the same dialog button removes the entry instead of toggling the
        // favourite.
        PlaylistRepository.replaceHistory(ctx, listOf(c.copy(cookie = "TAG_EXT:MOVIE")))
        a = open("HISTORY")
        option(a).run { assertEquals("Hapus dari Riwayat", text.toString()); performClick() }
        assertEquals("Dihapus dari Riwayat", ShadowToast.getTextOfLatestToast())
        assertEquals(0, count(a))
        assertTrue(PlaylistRepository.getHistory().isEmpty())
    }

    @Test
    fun dpadDownStopsOnLastRowAndRightJumpsFromSidebarIntoGrid() {
        playlist(*(1..7).map { ch(it, "Event $it", "PPV") }.toTypedArray())
        val a = open("PPV")
        // Robolectric's getCurrentFocus answers what the test sets
        val focus = { v: View -> assertTrue(v.requestFocus()); shadowOf(a).setCurrentFocus(v) }
        focus(card(a, 6))
        // DPAD_DOWN on a last-row card is consumed, so it returns true, and focus stays where it
        // was.
        assertTrue(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
        assertTrue(card(a, 6).isFocused)
        focus(card(a, 3))
        assertEquals("Event 4", a.findViewById<TextView>(R.id.txtSelectedChannel).text.toString())
        focus(sidebar(a)[0])
        // Right from the sidebar is expected to land on card 3, the card focused last.
        assertTrue(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertTrue(card(a, 3).isFocused)
    }
}
