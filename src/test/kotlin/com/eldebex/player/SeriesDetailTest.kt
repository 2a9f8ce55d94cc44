/*
 * Opens SeriesDetailActivity under Robolectric against StubServers and Firestore, and checks what
 * the detail screen shows and which PlayerActivity intent its play button sends. setUp deletes
 * every view_counts document, so counts left by an earlier test never reach the views badge. The
 * helpers build the activity from any intent, advance the paused main looper 100 ms per call, and
 * read texts and visibility by view id. The TMDB details, view counts and images arrive from
 * background work, so each test polls with TestSupport.waitUntil and asserts only after the values
 * have arrived.
 */
package com.eldebex.player

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.network.ViewCountRepository
import com.google.firebase.firestore.FirebaseFirestore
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
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class SeriesDetailTest {
    private val ctx get() = TestSupport.context
    private val server = "http://iptv-server.example:80"

    @Before fun setUp() {
        TestSupport.start()
        val db = FirebaseFirestore.getInstance()
        // Each document is read through the task's result and deleted one by one, so the first
        // test's badge shows only its own three views and the movie test finds none.
        db.collection("view_counts").get().result.documents.forEach { db.collection("view_counts").document(it.id).delete() }
    }

    /**
     * Moves the main looper's clock 100 ms and runs what became due; the Choreographer is paused
     * in TestSupport, so frames only happen through calls like this.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * setClass rewrites the target, so an intent caught from BrowserActivity and a bare Intent()
     * both open the detail screen; setup() takes it through create, start and resume.
     */
    private fun detail(i: Intent) = Robolectric.buildActivity(SeriesDetailActivity::class.java, i.setClass(ctx, SeriesDetailActivity::class.java)).setup().get()
    private fun SeriesDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun SeriesDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Returns null when the click started nothing, which the last test relies on.
     */
    private fun SeriesDetailActivity.play() = findViewById<View>(R.id.btnPlayFirst).performClick().let { shadowOf(this).nextStartedActivity }
    /**
     * Values come back in the order of the keys, with null for a missing extra, so one list
     * comparison checks every extra at once.
     */
    private fun Intent.extras(vararg keys: String) = keys.map { getStringExtra(it) }

    @Test
    fun seriesCardFromBrowserOpensForcedSeriesViewWithTmdbAndViews() {
        // The card carries the series tag as its cookie plus referer, user agent and origin, which
        // must all reach PlayerActivity unchanged.
        val card = Channel("Night Harbor", "$server/series/src/src/6001.mkv", "$server/logo/6000.png", "Drama Series", "TAG_EXT:SERIES",
            referer = "https://ref.example/s", userAgent = "UA/s", origin = "https://origin.example")
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, Intent(ctx, BrowserActivity::class.java).putExtra("TYPE", "SERIES")).setup().get()
        TestSupport.waitUntil("series grid") { frames(); browser.adapterGrid != null }
        // getByGroup("SERIES") is empty as the code stands
        browser.rebuildAdapters(listOf("🍿 ALL SERIES"), mapOf("🍿 ALL SERIES" to listOf(card)))
        frames()
        browser.findViewById<RecyclerView>(R.id.recyclerGrid).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val sent = shadowOf(browser).nextStartedActivity
        assertEquals(SeriesDetailActivity::class.java.name, sent.component!!.className)
        // Views are counted by stream URL, and they are added before the detail opens, so the
        // badge must read three.
        runBlocking { repeat(3) { ViewCountRepository.incrementView(card.streamUrl) } }

        // getEpisodesForSeries is always empty: the TAG_EXT:SERIES cookie forces series mode
        val a = detail(sent)
        // Overview and badge arrive on separate paths, so the wait holds until both are present.
        TestSupport.waitUntil("TMDB details and views") { frames(); a.text(R.id.txtOverview).isNotEmpty() && a.shown(R.id.txtViewsBadge) }
        assertEquals("Night Harbor", a.text(R.id.txtSeriesTitle))
        // Series mode with no episodes still shows the episode list and hides the right-hand
        // poster, the reverse of the movie test.
        assertEquals("EPISODES (0)", a.text(R.id.txtEpisodeCount))
        assertEquals("PLAY EPISODE 1", a.text(R.id.btnPlayFirst))
        assertTrue(a.shown(R.id.recyclerEpisodes))
        assertFalse(a.shown(R.id.cardPosterRight))
        assertEquals("A harbor town's night shift uncovers what the tide brings in.", a.text(R.id.txtOverview))
        // Rating line format: vote, then date, then the genres joined with ", ".
        assertEquals("⭐ 7.8 | 2022-03-14 | Drama, Mystery", a.text(R.id.txtRating))
        assertEquals(2, a.findViewById<RecyclerView>(R.id.recyclerCast).adapter!!.itemCount)
        assertEquals("👁 3", a.text(R.id.txtViewsBadge))
        TestSupport.waitUntil("backdrop shown") { frames(); a.findViewById<ImageView>(R.id.imgBackdrop).drawable != null }

        val p = a.play()
        assertEquals(PlayerActivity::class.java.name, p.component!!.className)
        // The headers and cookie come from the card, and group_type is SERIES.
        assertEquals(listOf("Night Harbor", card.streamUrl, "https://ref.example/s", "UA/s", "TAG_EXT:SERIES", card.origin, "SERIES"),
            p.extras("name", "url", "referer", "userAgent", "cookie", "origin", "group_type"))
        // The default is true, so false proves the extra was set.
        assertFalse(p.getBooleanExtra("IS_LIVE", true))
    }

    @Test
    fun movieOpensInMovieModeAndPlaysWithItsHeaders() {
        val url = "$server/movie/src/src/5002.mp4"
        // The channel is cached with a subtitle URL and the lookup tables are rebuilt from it, so
        // the movie is known by its URL.
        PlaylistRepository.cachedChannels = listOf(Channel("Iron Meadow", url, cookie = "TAG_EXT:MOVIE", subUrl = "$server/subs/Iron%20Meadow.en.srt"))
        PlaylistRepository.prepareInternalCache()
        // Only intent extras describe the movie here; no browser click is involved.
        val a = detail(Intent().putExtra("title", "Iron Meadow").putExtra("poster", "$server/logo/poster-5002.png").putExtra("url", url)
            .putExtra("category", "Drama").putExtra("cookie", "TAG_EXT:MOVIE").putExtra("referer", "https://ref.example/m").putExtra("userAgent", "UA/m"))
        TestSupport.waitUntil("TMDB details") { frames(); a.text(R.id.txtRating).isNotEmpty() }
        assertEquals("PLAY MOVIE", a.text(R.id.btnPlayFirst))
        assertTrue(a.shown(R.id.cardPosterRight))
        // Movie mode hides both the episode count and the episode list.
        assertFalse(a.shown(R.id.txtEpisodeCount) || a.shown(R.id.recyclerEpisodes))
        assertEquals("⭐ 7.1 | 2021-06-04 | Drama, Science Fiction", a.text(R.id.txtRating))
        assertEquals(2, a.findViewById<RecyclerView>(R.id.recyclerCast).adapter!!.itemCount)
        // The poster load is seen in the stub request log by its route.
        TestSupport.waitUntil("poster fetched") { frames(); StubServers.requests.any { it.route == "/logo/poster-5002.png" } }
        assertFalse("no views: the badge stays hidden", a.shown(R.id.txtViewsBadge))

        val p = a.play()
        // findMovieByName is always null as the code stands, so the movie's subtitle URL does not come across
        assertEquals(listOf("Iron Meadow", url, "", "https://ref.example/m", "UA/m", "TAG_EXT:MOVIE", "MOVIES", "$server/logo/poster-5002.png"),
            p.extras("name", "url", "subUrl", "referer", "userAgent", "cookie", "group_type", "thumbnail"))
        // As with the series, the player must be told the stream is not live.
        assertFalse(p.getBooleanExtra("IS_LIVE", true))
    }

    @Test
    fun unknownTitleLeavesDetailsAndWithoutUrlNothingPlays() {
        // A title alone, with no URL or poster.
        val a = detail(Intent().putExtra("title", "Unlisted Reel"))
        // Waits until the stub has recorded the TMDB search for exactly this title.
        TestSupport.waitUntil("TMDB asked") { frames(); StubServers.requests.any { it.host == "api.themoviedb.org" && it.param("query") == "Unlisted Reel" } }
        // The expected result is that nothing changes, so there is no condition to wait on; a
        // short sleep lets the reply arrive before frames run.
        Thread.sleep(300); frames()
        assertEquals("", a.text(R.id.txtOverview) + a.text(R.id.txtRating))
        assertNull(a.findViewById<RecyclerView>(R.id.recyclerCast).adapter)
        assertFalse(a.shown(R.id.txtViewsBadge))
        // Without a URL, the play click starts no activity.
        assertNull(a.play())
    }
}
