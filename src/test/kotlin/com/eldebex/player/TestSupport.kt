package com.eldebex.player

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.eldebex.player.network.PlaylistRepository
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.StubServers

/** The app under Robolectric runs against the stand-in servers; repository singletons outlive a test. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Resets what earlier tests left in the singletons. Call it before a test's own setup, since
     * that setup may change the same state.
     */
    fun start() {
        // frames only when a test moves the clock: LoginActivity's BlobView animates for ever
        ShadowChoreographer.setPaused(true)
        StubServers.start()
        // Keeps only this test's requests in the log, so request counts and `none { }` checks are
        // not polluted by earlier tests.
        StubServers.clearRequests()
        PlaylistRepository.cachedChannels = emptyList()
        // Runs after `cachedChannels` is emptied, the same order the lookup test uses, so the
        // internal cache matches the empty list.
        PlaylistRepository.prepareInternalCache()
        PlaylistRepository.replaceHistory(context, emptyList())
    }

    /** Signs the account in as LoginActivity saves it. */
    fun saveAccount(user: String = "demo", pass: String = "demo123", rescue: Boolean = false) {
        context.getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE).edit()
            .putString("dns", "http://iptv-server.example:80").putString("user", user).putString("pass", pass)
            .putBoolean("rescue_mode", rescue).apply()
    }

    /** Runs the main looper while background work (real threads) goes on, until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        // One last pass after the deadline, so work that finished during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $what", done())
    }
}
