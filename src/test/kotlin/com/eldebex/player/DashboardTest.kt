/*
 * Robolectric tests of MainActivity's dashboard. Each test sets up a saved account, the playlist
 * cache file and remote Firestore history as it needs, launches the activity, then checks the
 * screens it starts, its labels, dialogs and toasts, and what it leaves in shared preferences and
 * files. The private waitUntil moves the main looper 20 ms per poll, so downloads, dialogs and
 * Firestore callbacks can progress while a condition is awaited. dashboard() is the shared
 * starting point for tests that need the dashboard already up. tearDown calls StubServers.start
 * for the mirror host that one test stops and deletes the account's remote history, so neither
 * carries into the next test.
 */
package com.eldebex.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Generated
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val context get() = TestSupport.context
    /**
     * Read afresh on each access; the tests use it only to check that the "user" key is gone after
     * sign-out or expiry.
     */
    private val prefs get() = context.getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE)
    /**
     * The name must match the one passed to saveFast in dashboard() and the lapsed-account test,
     * so the existence checks look at the file those calls wrote.
     */
    private val cacheFile get() = File(context.cacheDir, "playlist_fast_v3.dat")
    /**
     * The single cached channel; the reload test proves a refresh happened by finding this name
     * missing from the new list.
     */
    private val channel = Channel("News One", "http://iptv-server.example:80/live/demo/demo123/1.ts", category = "News")

    @Before fun setUp() = TestSupport.start()

    @After fun tearDown() {
        StubServers.start("mirror-one.example")
        // Lists every document in the account's history collection and deletes each one, so a
        // document seeded in one test, such as r1, is not merged into a later test's history.
        remoteHistory().get().result.documents.forEach { remoteHistory().document(it.id).delete() }
    }

    /**
     * The document id is the lowercase hex MD5 of the server address joined to the username by a
     * colon, cut to 24 characters: 16 digest bytes give 32 hex characters, of which the first 24
     * are kept. The merged-history assertion only passes if this is the path the app reads for the
     * demo account.
     */
    private fun remoteHistory() = FirebaseFirestore.getInstance().collection("users").document(
        MessageDigest.getInstance("MD5").digest("http://iptv-server.example:80:demo".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(24)
    ).collection("history")

    /**
     * Waits moving the clock a frame at a time: with the Choreographer paused, a pending traversal's sync barrier
     * holds back plain Handler posts (progress, dialog buttons) until a frame runs.
     */
    private fun waitUntil(what: String, done: () -> Boolean) =
        TestSupport.waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible before
     * returning it.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.dashboardShown() = findViewById<View>(R.id.dashboardContainer).visibility == View.VISIBLE

    /** Signed in as demo with [channel] as the cached playlist; the dashboard is up. */
    private fun dashboard(): MainActivity {
        // The account and the cache file are both written before start, so the launch finds a
        // cached playlist; cachedPlaylistShowsDashboardWithAccountAndHistory relies on this to
        // assert that /get.php is never requested.
        TestSupport.saveAccount()
        PlaylistRepository.saveFast(context, listOf(channel), "playlist_fast_v3.dat")
        return start().also { a -> waitUntil("dashboard") { a.dashboardShown() } }
    }

    @Test
    fun withoutAccountGoesToSignIn() {
        val a = start()
        // With no saved account, the activity is expected to finish itself and hand over to the
        // sign-in screen.
        waitUntil("redirect") { a.isFinishing }
        assertEquals(".LoginActivity", shadowOf(a).nextStartedActivity.component!!.shortClassName)
    }

    @Test
    fun withoutCachedPlaylistDownloadsWithPercentage() {
        TestSupport.saveAccount()
        val a = start()
        val seen = linkedSetOf<String>()
        // Each poll adds the current percentage label to an insertion-ordered set. Waiting ends
        // only once the dashboard is visible and "100%" has been seen, so the intermediate values
        // have been collected by then.
        waitUntil("download") { seen += a.text(R.id.txtLoadingPercent); a.dashboardShown() && "100%" in seen }
        // At least one label strictly between 0 and 100 percent must have been seen, so a download
        // that jumps straight to 100% fails.
        assertTrue(seen.toString(), seen.any { it.removeSuffix("%").toInt() in 1..99 })
        assertTrue(PlaylistRepository.cachedChannels.isNotEmpty())
        assertTrue(cacheFile.exists())
        // Proves the playlist came over the network for the demo account rather than from a cache.
        assertTrue(StubServers.requests.any { it.route == "/get.php" && it.param("username") == "demo" })
    }

    @Test
    fun cachedPlaylistShowsDashboardWithAccountAndHistory() {
        // The remote entry is written before launch with a merge, so it is already on the server
        // when the dashboard first reads history.
        remoteHistory().document("r1").set(mapOf("name" to "Remote", "streamUrl" to "http://x.example/r.ts", "updatedAt" to 5L), SetOptions.merge())
        val a = dashboard()
        waitUntil("account labels") { a.text(R.id.lblAccountName) == "demo" }
        assertEquals("Dev: 1", a.text(R.id.lblMaxDevice))
        assertTrue(a.text(R.id.lblExpDate), a.text(R.id.lblExpDate).matches(Regex("Exp: \\d\\d-\\d\\d-(2099|2100)")))
        assertFalse(StubServers.requests.any { it.route == "/get.php" })
        // Merging remote history happens asynchronously after the labels are filled, so this waits
        // on it separately.
        waitUntil("merged history") { PlaylistRepository.getHistory().any { it.name == "Remote" } }
    }

    @Test
    fun lapsedAccountGetsExpiredDialogAndSignsInAgain() {
        // This account is meant to be past its active period, so launch shows the expiry dialog
        // instead of the dashboard.
        TestSupport.saveAccount("lapsed", "lapsed123")
        PlaylistRepository.saveFast(context, listOf(channel), "playlist_fast_v3.dat")
        val a = start()
        waitUntil("expired dialog") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Maaf, masa aktif akun Anda telah habis. Silakan hubungi admin untuk perpanjangan.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog must sign out: the saved user and the cache file are removed and
        // LoginActivity is started.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil("sign-in again") { a.isFinishing }
        assertNull(prefs.getString("user", null))
        assertFalse(cacheFile.exists())
        assertEquals(".LoginActivity", shadowOf(a).nextStartedActivity.component!!.shortClassName)
    }

    @Test
    fun menuButtonsOpenTheirScreens() {
        val a = dashboard()
        while (shadowOf(a).nextStartedActivity != null) Unit // the storage permission request
        val types = mapOf(R.id.btnLiveTv to "LIVE TV", R.id.btnPpv to "PPV", R.id.btnMovies to "MOVIES",
            R.id.btnSeries to "SERIES", R.id.btnRecent to "HISTORY")
        // Each nextStartedActivity call removes the intent it returns. The queue is drained above,
        // so each click's intent is the next one read here. Every menu button opens
        // BrowserActivity and differs only in its TYPE extra.
        for ((id, type) in types) {
            a.findViewById<View>(id).performClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(".BrowserActivity", started.component!!.shortClassName)
            assertEquals(type, started.getStringExtra("TYPE"))
        }
        a.findViewById<View>(R.id.btnMultiView).performClick()
        assertEquals(".MultiViewActivity", shadowOf(a).nextStartedActivity.component!!.shortClassName)
        // With the in-memory playlist emptied, the multi-view button must start nothing and only
        // show the not-ready toast.
        PlaylistRepository.cachedChannels = emptyList()
        a.findViewById<View>(R.id.btnMultiView).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("Playlist belum siap...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reloadRefreshesWithProgressDialog() {
        val a = dashboard()
        a.findViewById<View>(R.id.btnReload).performClick()
        // The progress dialog is opened synchronously by the click, so it is already the latest
        // dialog here.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Membersihkan & Mengunduh Playlist...", dialog.findViewById<TextView>(R.id.lblProgressTitle).text.toString())
        waitUntil("reload") { ShadowToast.getTextOfLatestToast() == "Playlist Berhasil Diperbarui!" }
        waitUntil("dialog closed") { !dialog.isShowing }
        assertTrue(PlaylistRepository.cachedChannels.isNotEmpty())
        // The downloaded list must fully replace the cached one: none of its channels may carry
        // the seeded channel's name.
        assertTrue(PlaylistRepository.cachedChannels.none { it.name == channel.name })
    }

    @Test
    fun updateDownloadsFromLiveMirrorAndInstalls() {
        // With the first mirror down, the update has to be fetched from the other mirror.
        StubServers.stop("mirror-one.example")
        val pins = context.getSharedPreferences("BROWSER_PREFS", Context.MODE_PRIVATE)
        // A pinned category is stored before launch so that the test can show it survives a first
        // install and is cleared after an update.
        pins.edit().putStringSet("pinned_cats_LIVE", setOf("News")).apply()
        val a = dashboard()
        val versions = context.getSharedPreferences("app_version_prefs", Context.MODE_PRIVATE)
        // first install: the version is recorded, nothing is cleared
        assertTrue(versions.contains("last_version_code") && pins.contains("pinned_cats_LIVE") && cacheFile.exists())
        while (shadowOf(a).nextStartedActivity != null) Unit // the storage permission request
        a.findViewById<View>(R.id.btnUpdate).performClick()
        var install: Intent? = null
        // Polls until the installer intent appears, since the download runs asynchronously.
        waitUntil("installer") { install = shadowOf(a).nextStartedActivity; install != null }
        val uri = install!!.data!!
        // The intent opens the downloaded file as an Android package archive through a content URI
        // under the app's provider authority.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install!!.action to install!!.type)
        assertEquals("content://com.eldebex.player.provider", "${uri.scheme}://${uri.authority}")
        // single requires exactly one recorded request to a mirror host; it must be a GET to
        // mirror-two.example.
        val get = StubServers.requests.single { it.host.startsWith("mirror") }
        assertEquals("mirror-two.example" to "GET", get.host to get.method)
        // The saved update.apk in the app's external files directory must match, byte for byte,
        // what the server generates for the requested route.
        assertArrayEquals(Generated.apk(get.route), File(a.getExternalFilesDir(null), "update.apk").readBytes())
        val percent = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblProgressPercent)
        waitUntil("100%") { percent.text.toString() == "100%" }
        // the next launch (a new process) clears what the old version left
        assertTrue(versions.getBoolean("pending_clear_on_next_launch", false))
        // Emptying the in-memory list means the next start sees no playlist in memory, as a fresh
        // process would.
        PlaylistRepository.cachedChannels = emptyList()
        val b = start()
        // The second start must already have deleted the cache file and the downloaded package
        // before setup() returns.
        assertFalse(cacheFile.exists() || File(a.getExternalFilesDir(null), "update.apk").exists())
        assertFalse(pins.contains("pinned_cats_LIVE") || versions.getBoolean("pending_clear_on_next_launch", true))
        // with no cache left that start downloads the playlist: it ends here, not inside the next test
        waitUntil("download after the clear") { b.dashboardShown() }
    }

    @Test
    fun logoutClearsAccountAndCache() {
        val a = dashboard()
        while (shadowOf(a).nextStartedActivity != null) Unit // the storage permission request
        a.findViewById<View>(R.id.btnLogout).performClick()
        // No waiting is needed: sign-out clears the account, deletes the cache and starts
        // LoginActivity within the click itself.
        assertNull(prefs.getString("user", null))
        assertFalse(cacheFile.exists())
        assertEquals(".LoginActivity", shadowOf(a).nextStartedActivity.component!!.shortClassName)
        assertTrue(a.isFinishing)
    }

    @Test
    fun exitAsksFirst() {
        val a = dashboard()
        a.findViewById<View>(R.id.btnExit).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Yakin ingin menutup aplikasi?", shadowOf(dialog).message.toString())
        // The click only asks for confirmation; the activity must keep running until the dialog is
        // answered.
        assertFalse(a.isFinishing)
    }
}
