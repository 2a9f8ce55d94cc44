/*
 * Tests PlaylistRepository's pipeline, in which downloads are tagged, merged, written to a cache
 * file and restored, together with its history, its lookups and PlaylistLoader's parsing, against
 * StubServers. setUp resets the repository through TestSupport and registers a listener that
 * records each progress percent and counts updates; tearDown removes it and restarts both panel
 * hosts. onMain runs a suspend call to completion and then drains the main looper, so callbacks
 * posted there are counted before the asserts. The cache file playlist_fast_v3.dat is shared
 * state: saveFast seeds it, refreshes and reloads write it, and a refused account deletes it.
 */
package com.eldebex.player.network

import android.os.Looper
import com.eldebex.player.FirebaseSyncManager
import com.eldebex.player.TestSupport
import com.eldebex.player.TestSupport.context
import com.eldebex.player.model.Channel
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class PlaylistPipelineTest {
    private val dns = "http://iptv-server.example:80"
    /**
     * Filled by the listener in the order the callbacks arrive.
     */
    private val progress = mutableListOf<Int>()
    private var updates = 0
    /**
     * A getter, so it follows the current test's cacheDir.
     */
    private val cacheFile get() = File(context.cacheDir, "playlist_fast_v3.dat")
    /**
     * Read fresh each time from the repository singleton.
     */
    private val all get() = PlaylistRepository.cachedChannels

    @Before fun setUp() {
        TestSupport.start()
        PlaylistRepository.setListener(object : PlaylistRepository.OnPlaylistUpdatedListener {
            override fun onPlaylistUpdated() { updates++ }
            override fun onLoadingProgress(percent: Int) { progress.add(percent) }
        })
    }

    @After fun tearDown() {
        // The repository outlives the test, so the listener is dropped to keep this instance's
        // counters out of later tests.
        PlaylistRepository.updateListener = null
        StubServers.start("panel-primary.example")
        StubServers.start("panel-backup.example")
    }

    /**
     * The suspend block finishes before idle(), so any work it posted to the main looper runs
     * before the caller asserts.
     */
    private fun <T> onMain(block: suspend () -> T): T =
        runBlocking { block() }.also { shadowOf(Looper.getMainLooper()).idle() }

    private fun refresh(user: String = "demo", pass: String = "demo123", rescue: Boolean = false) =
        onMain { PlaylistRepository.performCleanRefreshAll(context, dns, user, pass, rescue) }

    private fun reload(type: String) =
        onMain { PlaylistRepository.reloadSpecificCategory(context, type, dns, "demo", "demo123", false) }

    /**
     * single() fails when the name is missing or appears twice, so each lookup also checks that
     * the name is unique.
     */
    private fun byName(name: String) = all.single { it.name == name }

    /**
     * Lower-case hex, two digits per byte; the sync test builds the expected Firestore document
     * ids from it.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun fullRefreshTagsMergesSavesAndRestoresOnNextStart() {
        assertTrue(refresh())
        assertEquals(26, all.size) // 16 source channels + 11 XUI, one movie URL in both
        // Counting distinct URLs shows that the URL present in both lists was kept only once.
        assertEquals(26, all.map { it.streamUrl }.toSet().size)
        assertEquals("TAG_EXT:LIVE_TV", byName("Harbor Sports HD").cookie)
        assertEquals("TAG_EXT:MOVIE", byName("Iron Meadow").cookie)
        assertEquals("TAG_EXT:SERIES", byName("Glass Town S01E01").cookie)
        assertEquals("TAG_EXT:PPV", byName("PPV Grand Prix").cookie)
        assertEquals("TAG_EXT:PPV", byName("Cage Fight Live").cookie) // XUI group "PPV Events"
        assertEquals("", byName("City News").cookie)
        assertEquals("" to "Movies Action", byName("Dawn Patrol").let { it.cookie to it.category }) // the XUI copy wins
        // hidden strings: every channel is filed under PPV, the other groups stay empty
        assertEquals(all, PlaylistRepository.getByGroup("PPV"))
        assertTrue(listOf("LIVE TV", "MOVIES", "SERIES").all { PlaylistRepository.getByGroup(it).isEmpty() })
        // Eight values: 0 at the start, 10 after the account check, then five downloads stepping
        // by (95 − 10) / 5 = 17, then 100; sorting is needed because the downloads finish in any
        // order.
        assertEquals(listOf(0, 10, 27, 44, 61, 78, 95, 100), progress.sorted()) // 5 downloads share 10..95
        // Unsorted, the first and last reports are still 0 and 100.
        assertEquals(0 to 100, progress.first() to progress.last())
        // A full refresh notifies the listener exactly once.
        assertEquals(1, updates)
        assertTrue(cacheFile.isFile)

        // next start: the playlist comes back from the file, the history gets the playlist's headers
        val harbor = byName("Harbor Sports HD")
        // The history entry carries none of the playlist's headers before the restore.
        PlaylistRepository.replaceHistory(context, listOf(Channel("Harbor Sports HD", harbor.streamUrl, category = "Sports")))
        val saved = all
        PlaylistRepository.cachedChannels = emptyList()
        // The list is cleared first, so everything that comes back has to come from the file.
        PlaylistRepository.restoreFromCache(context)
        assertEquals(saved, all)
        // After the restore, the history entry equals the playlist's channel with thumbnail and
        // cookie emptied.
        assertEquals(listOf(harbor.copy(thumbnail = "", cookie = "")), PlaylistRepository.getHistory())
    }

    @Test
    fun refusedAccountClearsCacheAndDownloadsNothing() {
        // A cache file is seeded so the test can see that the refusal deletes it.
        PlaylistRepository.saveFast(context, listOf(Channel("Old", "$dns/live/a/b/1.ts")), "playlist_fast_v3.dat")
        assertFalse(refresh("disabled", "disabled123"))
        assertTrue(all.isEmpty())
        assertFalse(cacheFile.exists())
        assertTrue(StubServers.requests.none { it.route == "/get.php" || it.route.startsWith("/lists/") })
        // Progress stops at 10 and no update fires, and neither get.php nor any list was
        // requested.
        assertEquals(listOf(0, 10) to 0, progress to updates)
    }

    @Test
    fun rescueModeWithPrimaryPanelStoppedUsesBackupSourcesOnly() {
        StubServers.stop("panel-primary.example")
        // With the primary panel stopped, rescue mode still succeeds.
        assertTrue(refresh("rescue", "rescue-pass", rescue = true))
        // 16 channels, all from the backup lists, because no panel channels are added.
        assertEquals(16, all.size)
        assertEquals("TAG_EXT:MOVIE", byName("Dawn Patrol").cookie)
        val lists = StubServers.requests.filter { it.route.startsWith("/lists/") }
        assertEquals(4, lists.size)
        // All four list downloads went to the backup host, and the panel host was never contacted.
        assertTrue(lists.all { it.host == "panel-backup.example" })
        assertTrue(StubServers.requests.none { it.host == "iptv-server.example" })
        assertEquals(listOf(0, 10, 27, 44, 61, 78, 100), progress.sorted()) // the XUI share is counted, never done
    }

    @Test
    fun categoryReloadReplacesOnlyThatTag() {
        // A series, and an untagged copy of a panel movie URL, are kept across the movie reload.
        val series = Channel("Night Harbor S01E01", "$dns/series/src/src/6001.mkv", cookie = "TAG_EXT:SERIES")
        val xuiMovie = Channel("Dawn Patrol", "$dns/movie/demo/demo123/3001.mp4", category = "Movies Action")
        // after a restart the list comes from the cache file
        PlaylistRepository.saveFast(context, listOf(Channel("Old Movie", "$dns/movie/a/b/9.mp4", cookie = "TAG_EXT:MOVIE"), series, xuiMovie), "playlist_fast_v3.dat")
        // The type is passed as "Movies" here and as "MOVIES" in the next test.
        assertTrue(reload("Movies"))
        assertEquals(listOf(series, xuiMovie), all.take(2)) // the kept copy of a known URL wins
        // Old Movie, which carries the movie tag, is replaced; the newly downloaded movies follow
        // the kept channels.
        assertEquals(listOf("Iron Meadow", "Silent Orbit", "Paper Kites"), all.drop(2).map { it.name })
        assertTrue(all.drop(2).all { it.cookie == "TAG_EXT:MOVIE" })
        // The merged list is also written to the cache file.
        assertEquals(all, PlaylistRepository.loadFast(context, "playlist_fast_v3.dat"))
        // A category reload reports 5, 95 and 100 and notifies once.
        assertEquals(listOf(5, 95, 100) to 1, progress to updates)
        // It downloads no panel playlist through get.php.
        assertTrue(StubServers.requests.none { it.route == "/get.php" })
    }

    @Test
    fun categoryReloadKeepsOldListOnEmptyDownloadAndLiveTvTakesXui() {
        val old = listOf(
            Channel("Old Movie", "$dns/movie/a/b/9.mp4", cookie = "TAG_EXT:MOVIE"),
            Channel("Old XUI", "$dns/live/demo/demo123/9.ts"),
            Channel("Old Live", "$dns/live/src/src/2999.ts", cookie = "TAG_EXT:LIVE_TV"))
        PlaylistRepository.cachedChannels = old
        StubServers.stop("panel-primary.example")
        StubServers.stop("panel-backup.example")
        // With both panel hosts stopped, the reload fails, the list stays as it was and no file is
        // written.
        assertFalse(reload("MOVIES"))
        assertEquals(old, all)
        assertFalse(cacheFile.exists())

        StubServers.start("panel-primary.example")
        assertTrue(reload("LIVE TV")) // untagged XUI channels go with the tag, XUI is fetched again
        // The kept movie stays first, followed by the new live channels.
        assertEquals(listOf("Old Movie", "Harbor Sports HD"), all.take(2).map { it.name })
        // 1 kept movie + 5 live channels + 11 panel channels = 17.
        assertEquals(1 + 5 + 11, all.size)
        assertTrue(all.none { it.name.startsWith("Old ") && it.name != "Old Movie" })
        // A panel channel from the fresh download is tagged PPV.
        assertEquals("TAG_EXT:PPV", byName("Boxing Night Live").cookie)
    }

    @Test
    fun historyKeepsNewestFiftyOnePerNameOrUrlAndSyncs() {
        // The saved account is what the sync keys on: the user document id is the first 24 hex
        // digits of the MD5 of "dns:user", and each history entry's id is the first 20 hex digits
        // of the MD5 of its URL.
        TestSupport.saveAccount()
        FirebaseSyncManager.init(context)
        val docs = FirebaseFirestore.getInstance().collection("users").document(md5("$dns:demo").take(24)).collection("history")
        fun synced(url: String) = docs.document(md5(url).take(20)).get().result.exists()
        fun add(name: String, url: String, category: String = "", cookie: String = "") =
            PlaylistRepository.addToHistory(context, Channel(name, "$dns/live/x/x/$url", category = category, cookie = cookie))
        fun history() = PlaylistRepository.getHistory()

        // 52 adds keep the newest 50, so Ch 51 is first and Ch 2 last, with Ch 0 and Ch 1 dropped.
        repeat(52) { add("Ch $it", "$it.ts") }
        assertEquals(listOf(50, "Ch 51", "Ch 2"), listOf(history().size, history().first().name, history().last().name))
        // A new URL under a known name replaces the old entry.
        add("Ch 10", "new.ts") // same name
        // A known URL under a new name replaces it too; either way the entry moves to the front.
        add("Renamed", "20.ts") // same URL
        assertEquals(listOf("Renamed", "Ch 10", "Ch 51"), history().take(3).map { it.name })
        // Neither the name nor the URL is left duplicated.
        assertEquals(1 to 1, history().count { it.name == "Ch 10" } to history().count { it.streamUrl.endsWith("/20.ts") })

        add("Iron Meadow", "5002.mp4", "Drama", "TAG_EXT:MOVIE")
        // hidden strings: any tagged channel is sanitised to a series
        assertEquals("SERIES" to "TAG_EXT:SERIES", history().first().let { it.category to it.cookie })
        val iron = history().first().streamUrl
        // The upload runs in the background, so the test polls Firestore until the document
        // exists.
        TestSupport.waitUntil("history synced") { synced(iron) }

        PlaylistRepository.removeFromHistory(context, iron)
        assertTrue(history().none { it.streamUrl == iron })
        // Removing an entry also deletes its Firestore document, again asynchronously.
        TestSupport.waitUntil("history removal synced") { !synced(iron) }

        PlaylistRepository.replaceHistory(context, listOf(Channel("A", "u1", category = "News", cookie = "TAG_EXT:LIVE_TV"), Channel("B", "u2", category = "News")))
        // replaceHistory sanitises as well: the tagged entry becomes SERIES, and the untagged one
        // keeps News.
        assertEquals(listOf("SERIES", "News"), history().map { it.category })
    }

    @Test
    fun lookupsFollowTheHiddenStringRules() {
        val live = Channel("City News", "$dns/live/demo/demo123/1001.ts", category = "News")
        val movie = Channel("Iron Meadow", "$dns/movie/src/src/5002.mp4", category = "Drama", cookie = "TAG_EXT:MOVIE")
        // The lookup tables are rebuilt from exactly these two channels.
        PlaylistRepository.cachedChannels = listOf(live, movie)
        PlaylistRepository.prepareInternalCache()
        val repo = PlaylistRepository
        assertSame(movie, repo.findFreshChannel(Channel("Old title", movie.streamUrl))) // by URL first
        // When the URL is gone, name and category still match; the category comparison ignores
        // case.
        assertSame(live, repo.findFreshChannel(live.copy(streamUrl = "gone", category = "news")))
        // The same name under another category finds nothing.
        assertNull(repo.findFreshChannel(live.copy(streamUrl = "gone", category = "Sports")))
        assertNull(repo.findFreshChannel(Channel("Iron Meadow", "gone", category = "MOVIES"))) // no channel is a movie
        assertSame(movie, repo.findFreshChannel(Channel("iron meadow", "gone", category = "SERIES"))) // any tagged one is a series
        assertTrue(repo.getEpisodesForSeries("Iron Meadow", "Drama").isEmpty())
        // A season suffix is dropped.
        assertEquals("Blue Valley", repo.cleanSeriesName("Blue Valley Season 2"))
        // A "(Part n)" suffix and the leading space are dropped.
        assertEquals("Quiet Lake", repo.cleanSeriesName(" Quiet Lake (Part 1)"))
        // An SxxEyy marker inside the name is kept.
        assertEquals("Night Harbor S01E01", repo.cleanSeriesName("Night Harbor S01E01"))
        assertEquals("Episode 5", repo.cleanSeriesName("Episode 5")) // nothing left: the raw name stays
    }

    @Test
    fun loaderParsesStandInListsAndFetchGivesNullOnFailure() = runBlocking {
        // fetch returns the body text that parse turns into channels; the !! makes the test fail
        // if the fetch fails.
        val live = PlaylistLoader.parse(PlaylistLoader.fetch("https://panel-primary.example/lists/live_tv.m3u")!!)
        assertEquals(5, live.size)
        // The first entry keeps its logo, group, cookie, user agent, referer, origin and both
        // header JSON strings.
        assertEquals(Channel("Harbor Sports HD", "$dns/live/src/src/2001.ts", "$dns/logo/2001.png", "Sports",
            httpCookie = "session=abc123", userAgent = "StubPlayer/2.0 (Linux; Android 14)",
            referer = "https://referer.example/watch", origin = "https://origin.example",
            httpHeaderJson = """{"cookie":"session=abc123","X-Token":"tok-42"}""",
            streamHeadersJson = """{"X-Device":"tv-box","X-Region":"id"}"""), live[0])
        // The license type and key pair is read from the second entry as given.
        assertEquals("clearkey" to "a1b2c3d4e5f647899abcdef012345678:00112233445566778899aabbccddeeff",
            live[1].licenseType to live[1].licenseKey)
        // An entry with no extra attributes leaves every optional field at its default.
        assertEquals(Channel("Fast Live News", "$dns/dash/low-latency.mpd", "$dns/logo/2003.png", "News"), live[2])
        val movies = PlaylistLoader.parse(PlaylistLoader.fetch("https://panel-primary.example/lists/movies.m3u")!!)
        // The movie list supplies a subtitle URL for Iron Meadow.
        assertEquals("$dns/subs/Iron%20Meadow.en.srt", movies.single { it.name == "Iron Meadow" }.subUrl)
        // a quoted comma stays in its attribute; lines before any #EXTINF and unknown tags are dropped
        assertEquals(listOf(Channel("Late, Late Show", "http://a/1.ts", category = "Talk, Comedy")),
            PlaylistLoader.parse("http://orphan/0.ts\n#EXTINF:-1 group-title=\"Talk, Comedy\",Late, Late Show\n#EXTGRP:x\nhttp://a/1.ts\n"))

        // A list the stub does not serve gives null.
        assertNull(PlaylistLoader.fetch("https://panel-primary.example/lists/none.m3u"))
        StubServers.stop("panel-backup.example")
        // A stopped host gives null as well, with no exception.
        assertNull(PlaylistLoader.fetch("https://panel-backup.example/lists/live_tv.m3u"))
    }
}
