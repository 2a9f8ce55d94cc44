/*
 * Robolectric tests of MultiViewActivity's grid of player slots. fill() opens a slot's channel
 * picker through its add button, lays out the picker's list so rows exist, clicks one, and listens
 * to the slot's new player, adding the slot view's id to ready on STATE_READY. The first test
 * fills two slots, fills one slot again, waits on ready while moving the clock, checks the headers
 * each channel's request carried, and checks that leaving the screen idles both players. The
 * second test checks which focus border shows when focus moves between add buttons without touch
 * mode.
 */
package com.eldebex.player

import android.os.Looper
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import androidx.recyclerview.widget.RecyclerView
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import stubs.StubServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MultiViewTest {
    private val base = "http://iptv-server.example:80/live/demo/demo123"
    /**
     * The two channels keep their extra headers in different fields: one uses the user agent,
     * referer and cookie fields, the other a JSON header map. One test can therefore check both
     * ways headers reach the stream request.
     */
    private val news = Channel(name = "City News", streamUrl = "$base/1001.ts", userAgent = "StubPlayer/2.0",
        referer = "https://referer.example/watch", httpCookie = "session=abc123")
    private val sports = Channel(name = "Sports Arena", streamUrl = "$base/1003.ts", httpHeaderJson = """{"X-Token":"tok-42"}""")

    @Before fun setUp() {
        TestSupport.start()
        // no BlobView on these screens: frames run freely (with paused frames a first window's traversal
        // barrier can hold back the player's callbacks)
        ShadowChoreographer.setPaused(false)
        // The pickers list channels from this in-memory list, so every test sees exactly these two
        // channels.
        PlaylistRepository.cachedChannels = listOf(news, sports)
    }

    /**
     * Slot view ids rather than players are recorded, so a slot counts as ready once any player
     * attached to that view reports READY.
     */
    private val ready = mutableSetOf<Int>()

    /** Picks a row of the slot's channel list; [ready] records the slots whose player became ready. */
    private fun fill(activity: MultiViewActivity, addButton: Int, row: Int, view: PlayerView) {
        activity.findViewById<View>(addButton).performClick()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerGlassList)
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(row) would return null without these two calls; the exact 800×1200 size
        // leaves room for both rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 800, 1200)
        rv.getChildAt(row).performClick()
        // The listener goes on whatever player the view holds after the pick, which is why picking
        // again in the same slot gives a new player its own listener.
        view.player!!.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_READY) ready += view.id }
        })
    }

    @Test
    fun twoSlotsPlayTheirChannelsWithHeadersAndExitReleasesThem() {
        val controller = Robolectric.buildActivity(MultiViewActivity::class.java).setup()
        val activity = controller.get()
        val view1 = activity.findViewById<PlayerView>(R.id.playerView1)
        val view2 = activity.findViewById<PlayerView>(R.id.playerView2)
        // Slot one is filled twice, keeping its first player, so the test can check that a second
        // pick swaps the player out and idles the old one.
        fill(activity, R.id.btnAdd1, 1, view1)
        val replaced = view1.player!!
        fill(activity, R.id.btnAdd1, 0, view1)
        fill(activity, R.id.btnAdd2, 1, view2)
        // picking again replaces the slot's player
        assertNotSame(replaced, view1.player)
        assertEquals(Player.STATE_IDLE, replaced.playbackState)
        // ExoPlayer's playback thread works on delayed messages: the clock has to move
        val end = System.currentTimeMillis() + 20_000
        while (ready != setOf(R.id.playerView1, R.id.playerView2)) {
            assertTrue("slots not ready", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }

        // Only requests to the IPTV host are kept, so the picker's or other hosts' traffic cannot
        // match the route checks.
        val seen = StubServers.requests.filter { it.host == "iptv-server.example" }
        val newsGet = seen.first { it.route.endsWith("/1001.ts") }.headers
        assertEquals(listOf("StubPlayer/2.0", "https://referer.example/watch", "session=abc123"), listOf("User-Agent", "Referer", "Cookie").map { newsGet[it] })
        assertEquals("tok-42", seen.first { it.route.endsWith("/1003.ts") }.headers["X-Token"])

        activity.findViewById<View>(R.id.btnExitMulti).performClick()
        assertTrue(activity.isFinishing)
        // After the exit click, the controller is driven through pause, stop and destroy; both
        // slots' players must then be idle.
        controller.pause().stop().destroy()
        assertEquals(listOf(Player.STATE_IDLE, Player.STATE_IDLE), listOf(view1.player!!.playbackState, view2.player!!.playbackState))
    }

    @Test
    fun focusBorderFollowsTheFocusedSlot() {
        // a TV's D-pad: no touch mode, so the add buttons take focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val activity = Robolectric.buildActivity(MultiViewActivity::class.java).setup().get()
        // Borders are listed in slot order, so shown() gives one visibility flag per slot, from
        // slot one to slot four.
        val borders = listOf(R.id.border1, R.id.border2, R.id.border3, R.id.border4).map { activity.findViewById<View>(it) }
        val shown = { borders.map { it.visibility == View.VISIBLE } }
        activity.findViewById<View>(R.id.btnAdd3).requestFocus()
        // Focusing slot three's add button shows only border three; moving focus to slot two hides
        // it again and shows border two.
        assertEquals(listOf(false, false, true, false), shown())
        activity.findViewById<View>(R.id.btnAdd2).requestFocus()
        assertEquals(listOf(false, true, false, false), shown())
    }
}
