/*
 * Drives LoginActivity through its sign-in paths: a panel check on player_api.php, a rescue login
 * while the panel is down, an offline decision from the saved expiry, and an automatic login from
 * saved preferences. Each path is read through outcome(), which waits until the activity finishes
 * or a dialog shows, then returns the started activity's short class name or the dialog's message.
 * The XUI_LOGIN preferences are the shared state: tests check what was saved, preset them for the
 * offline and automatic cases, and expect them cleared after a refusal. tearDown restarts both
 * hosts a test may stop and resets rescueEnabled.
 */
package com.eldebex.player

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import stubs.StubServers

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * A getter, so every read goes to the current application's XUI_LOGIN file, the same one
     * TestSupport.saveAccount writes.
     */
    private val prefs get() = TestSupport.context.getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE)
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    @Before fun setUp() = TestSupport.start()

    @After fun tearDown() {
        StubServers.start("iptv-server.example")
        StubServers.start("rescue-config.example")
        // Setting null leaves the rescue config answer to the stub's own default.
        StubServers.rescueEnabled = null
    }

    /** Where the check ended: the started activity's class, or the refusal dialog's message. */
    private fun outcome(a: LoginActivity): String {
        // Either end counts: a finishing activity means something was started, and a showing
        // dialog means a refusal.
        TestSupport.waitUntil("sign-in check") { a.isFinishing || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // A started activity is checked first and reported by short name, for example
        // ".MainActivity".
        shadowOf(a).nextStartedActivity?.let { return it.component!!.shortClassName }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Dismissing matters because the latest dialog stays the latest even after it is closed;
        // once dismissed, isShowing is false and the next wait cannot stop on it.
        return shadowOf(dialog).message.toString().also { dialog.dismiss() }
    }

    private fun signIn(user: String, pass: String): String {
        // Each attempt gets a fresh activity, so earlier field or button state cannot carry over.
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.etUser.setText(user)
        a.etPass.setText(pass)
        a.btnLogin.performClick()
        return outcome(a)
    }

    @Test
    fun activeAccountSignsInAndIsSaved() {
        // A successful sign-in saves the panel address, both credentials, the expiry and
        // rescue_mode false.
        assertEquals(".MainActivity", signIn("demo", "demo123"))
        assertEquals("http://iptv-server.example:80", prefs.getString("dns", null))
        assertEquals("demo", prefs.getString("user", null))
        assertEquals("demo123", prefs.getString("pass", null))
        assertFalse(prefs.getBoolean("rescue_mode", true))
        assertEquals(4102444800000L, prefs.getLong("saved_exp_date", 0))
        assertEquals("Login Sukses!", ShadowToast.getTextOfLatestToast())
        // single() also proves the panel was asked exactly once, with the credentials as query
        // parameters.
        val req = StubServers.requests.single { it.route == "/player_api.php" }
        assertEquals("demo" to "demo123", req.param("username") to req.param("password"))
    }

    @Test
    fun refusedAccountsGetTheirDialogs() {
        assertEquals("Username atau Password salah!", signIn("demo", "wrong"))
        // the panel says Active, the past exp_date still refuses
        assertEquals("Masa aktif akun Anda telah habis!", signIn("lapsed", "lapsed123"))
        assertEquals("Akun Anda dinonaktifkan!", signIn("disabled", "disabled123"))
        assertEquals("Akun Anda telah diblokir (Banned)!", signIn("banned", "banned123"))
        // After four refusals in a row, no user has been saved.
        assertNull(prefs.getString("user", null))
    }

    @Test
    fun emptyFieldsAreRefusedWithoutRequest() {
        // With both fields empty, the username check comes first.
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val msg = a.findViewById<TextView>(R.id.txtMessage)
        a.btnLogin.performClick()
        assertEquals("Username wajib diisi!", msg.text.toString())
        a.etUser.setText("demo")
        // A password of spaces alone counts as empty.
        a.etPass.setText("   ")
        a.btnLogin.performClick()
        assertEquals("Password wajib diisi!", msg.text.toString())
        // After the looper runs, the button is still enabled and neither the panel nor any
        // user.json route was requested.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.btnLogin.isEnabled)
        assertTrue(StubServers.requests.none { it.route == "/player_api.php" || it.route.endsWith("user.json") })
    }

    @Test
    fun rescueAccountSignsInWhilePanelIsDown() {
        // With the panel stopped, only the rescue path can sign in.
        StubServers.stop("iptv-server.example")
        // a wrong rescue password is no rescue login: the offline cache decides (nothing saved)
        assertEquals("Gagal terhubung ke server. Periksa internet Anda!", signIn("rescue", "wrong"))
        // The right rescue password signs in, and the saved session carries rescue_mode true and
        // the expiry -1.
        assertEquals(".MainActivity", signIn("rescue", "rescue-pass"))
        assertEquals("Login Rescue Berhasil!", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getBoolean("rescue_mode", false))
        assertEquals("http://iptv-server.example:80", prefs.getString("dns", null))
        // -1 is the same saved expiry that offline(-1) below lets through.
        assertEquals(-1L, prefs.getLong("saved_exp_date", 0))

        // the admin turns rescue off: the saved rescue session is refused at the next start and cleared
        StubServers.rescueEnabled = false
        // This start finds the saved rescue session and checks it against the config, which now
        // says rescue is off.
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("Mode rescue telah dinonaktifkan oleh admin. Silakan gunakan akun normal.", outcome(a))
        assertNull(prefs.getString("user", null))
        // After the session is cleared, the login fields are visible again.
        assertEquals(View.VISIBLE, a.etUser.visibility)
        // without rescue_mode a disabled config falls through to the offline cache (nothing saved)
        assertEquals("Gagal terhubung ke server. Periksa internet Anda!", signIn("demo", "demo123"))
    }

    @Test
    fun offlineCacheDecidesWhenBothServersAreDown() {
        StubServers.stop("iptv-server.example")
        StubServers.stop("rescue-config.example")
        // Prefs are cleared and only the expiry is stored, so the outcome depends on
        // saved_exp_date alone.
        fun offline(savedExp: Long): String {
            prefs.edit().clear().putLong("saved_exp_date", savedExp).commit()
            return signIn("demo", "demo123")
        }
        // 0 gives the connection error, as if nothing had been saved.
        assertEquals("Gagal terhubung ke server. Periksa internet Anda!", offline(0))
        // An expiry one day in the past is refused as lapsed.
        assertEquals("Masa aktif akun Anda telah habis!", offline(System.currentTimeMillis() - day))
        // An expiry five days ahead lets the account in offline.
        assertEquals(".MainActivity", offline(System.currentTimeMillis() + 5 * day))
        // -1 is let through as well.
        assertEquals(".MainActivity", offline(-1))
        // The last offline sign-in stored the user and kept -1 as its expiry.
        assertEquals("demo", prefs.getString("user", null))
        assertEquals(-1L, prefs.getLong("saved_exp_date", 0))
    }

    @Test
    fun savedAccountGoesOfflineWhileThePanelFailsAndRescueIsOn() {
        // Saves the account with expiry -1, then lets a fresh activity sign in by itself.
        fun autoLogin(): String {
            TestSupport.saveAccount()
            prefs.edit().putLong("saved_exp_date", -1L).commit()
            return outcome(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        }
        StubServers.stop("iptv-server.example")
        assertEquals(".MainActivity", autoLogin())
        assertEquals("Server sibuk. Mode offline aktif.", ShadowToast.getTextOfLatestToast())
        // the panel answers, but with 503
        val busy = HttpServer.create(InetSocketAddress(InetAddress.getByName("iptv-server.example"), 80), 0)
        busy.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        busy.start()
        // finally frees the port, so tearDown can start the panel stub there again.
        try { assertEquals(".MainActivity", autoLogin()) } finally { busy.stop(0) }
        assertEquals("demo", prefs.getString("user", null))
    }

    @Test
    fun savedAccountSignsInByItselfAtStart() {
        TestSupport.saveAccount()
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a saved account, the username field is hidden while the automatic sign-in runs.
        assertEquals(View.GONE, a.etUser.visibility)
        assertEquals(".MainActivity", outcome(a))

        // a saved account that lapsed is refused and its session cleared
        TestSupport.saveAccount("lapsed", "lapsed123")
        val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The lapsed account's automatic sign-in ends in the expiry dialog, and the saved user is
        // removed.
        assertEquals("Masa aktif akun Anda telah habis!", outcome(b))
        assertNull(prefs.getString("user", null))
        assertEquals(View.VISIBLE, b.etUser.visibility)
    }

    @Test
    fun passwordToggleShowsAndHides() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val toggle = a.findViewById<TextView>(R.id.btnTogglePass)
        // The starting input type is text with the hidden-password variation.
        val hidden = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        assertEquals(hidden, a.etPass.inputType)
        toggle.performClick()
        // One click switches to the visible-password variation and relabels the toggle; a second
        // click restores both.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, a.etPass.inputType)
        assertEquals("Hide", toggle.text.toString())
        toggle.performClick()
        assertEquals(hidden, a.etPass.inputType)
        assertEquals("Show", toggle.text.toString())
    }
}
