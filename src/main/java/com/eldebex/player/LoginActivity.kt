/*
 * Runs the login screen. It checks typed or saved credentials against a player API server, then
 * against a remote rescue config, then against a cached expiry date, and opens MainActivity when
 * the resulting status string is allowed. onCreate wires the views and listeners and hides the
 * form behind a spinner created in code. It then either runs an automatic check with saved
 * credentials or shows the form. Both login paths run checkAccountStatus on the IO dispatcher and
 * switch to Main for UI work. The preferences file "XUI_LOGIN" is the shared state: user, pass,
 * dns, rescue_mode and saved_exp_date are written by the network checks and read by the offline
 * fallback and isLoggedIn.
 */
package com.eldebex.player

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Base URL for player_api.php requests, and the value stored as "dns" after a normal manual
     * login; RESCUE_DNS_URL is stored instead after a rescue login, though both hold the same
     * value here.
     */
    val SERVER_DNS_URL = "http://iptv-server.example:80"
    private val RESCUE_CONFIG_URL = "https://rescue-config.example/apk/app/user.json"

    val RESCUE_DNS_URL = "http://iptv-server.example:80"

    /**
     * Assigned in onCreate; splashLoader is created by setupSmoothLoading, so that call must run
     * before anything reads splashLoader.visibility.
     */
    lateinit var prefs: SharedPreferences
    lateinit var splashLoader: ProgressBar

    lateinit var etUser: EditText
    lateinit var etPass: EditText
    lateinit var btnLogin: Button

    /**
     * Nullable and always used through safe calls, so a layout without these views just skips
     * their labels, message and toggle.
     */
    private var labelUser: TextView? = null
    private var labelPass: TextView? = null
    private var txtMessage: TextView? = null
    private var btnTogglePass: TextView? = null

    private var blobView: BlobView? = null
    private var loginCard: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SSLHelper.handleSSLHandshake()
        setContentView(R.layout.activity_login)

        prefs = getSharedPreferences("XUI_LOGIN", MODE_PRIVATE)
        etUser = findViewById(R.id.etUser)
        etPass = findViewById(R.id.etPass)
        btnLogin = findViewById(R.id.btnLogin)
        btnLogin.setTextColor(Color.parseColor("#111111"))

        labelUser = findViewById(R.id.labelUser)
        labelPass = findViewById(R.id.labelPass)
        txtMessage = findViewById(R.id.txtMessage)
        btnTogglePass = findViewById(R.id.btnTogglePass)
        blobView = findViewById(R.id.blobView)
        loginCard = findViewById(R.id.loginCard)

        // Any failure in the version lookup is swallowed and leaves the version label as the
        // layout set it.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            findViewById<TextView>(R.id.txtAppVersion)?.text = "v$version"
        } catch (e: Exception) {
        }

        setupCardAnimation()
        setupFloatingLabels()
        setupPasswordToggle()

        // The form is hidden first and the spinner added before the branch below, because both
        // branches, and the auto-login callback, set splashLoader's visibility.
        toggleLoginForm(false)
        setupSmoothLoading()

        // The floating-label watchers are already attached at this point, so these setText calls
        // also float both labels.
        if (isLoggedIn()) {
            val savedUser = prefs.getString("user", "") ?: ""
            val savedPass = prefs.getString("pass", "") ?: ""
            etUser.setText(savedUser)
            etPass.setText(savedPass)
            // The spinner stays visible and the form stays hidden until the background check
            // returns.
            performAutoLoginCheck(savedUser, savedPass)
        } else {
            splashLoader.visibility = View.GONE
            toggleLoginForm(true)
            // Only the username is prefilled; after clearSession it comes back empty.
            etUser.setText(prefs.getString("user", ""))
        }

        btnLogin.setOnClickListener {
            // Trimmed values are what gets validated, sent to the server and saved.
            val u = etUser.text.toString().trim()
            val p = etPass.text.toString().trim()

            if (u.isEmpty()) {
                showMsg("Username wajib diisi!", false)
                return@setOnClickListener
            }
            if (p.isEmpty()) {
                showMsg("Password wajib diisi!", false)
                return@setOnClickListener
            }
            performManualLogin(u, p)
        }

        // The Done key goes through the same click handler, so the empty-field checks still apply.
        etPass.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnLogin.performClick()
                true
            } else {
                false
            }
        }
    }

    /**
     * The card starts transparent and 50 px lower, then fades in and rises over 700 ms after a 200
     * ms delay.
     */
    private fun setupCardAnimation() {
        loginCard?.apply {
            alpha = 0f
            translationY = 50f
            animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(700)
                .setStartDelay(200)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    private fun setupFloatingLabels() {
        // A label floats while its field has focus or holds text. The focus and text listeners
        // apply the same rule, so clearing a focused field keeps the label up and leaving an empty
        // field drops it.
        fun attachWatcher(et: EditText, label: TextView?) {
            label ?: return
            if (et.text.isNotEmpty()) floatLabel(label, true)
            et.setOnFocusChangeListener { _, hasFocus ->
                val shouldFloat = hasFocus || et.text.isNotEmpty()
                floatLabel(label, shouldFloat)
            }
            et.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        val hasText = (s?.length ?: 0) > 0
                        val shouldFloat = hasText || et.hasFocus()
                        floatLabel(label, shouldFloat)
                    }
                }
            )
        }
        attachWatcher(etUser, labelUser)
        attachWatcher(etPass, labelPass)
    }

    /**
     * Raised labels move up 38 px and shrink to 78%; the colour changes when the animation starts,
     * not when it ends.
     */
    fun floatLabel(label: TextView, up: Boolean) {
        label.animate()
            .translationY(if (up) -38f else 0f)
            .scaleX(if (up) 0.78f else 1f)
            .scaleY(if (up) 0.78f else 1f)
            .setDuration(180)
            .withStartAction {
                label.setTextColor(
                    if (up) Color.parseColor("#35DDFF")
                    else Color.parseColor("#99FFFFFF")
                )
            }
            .start()
    }

    private fun setupPasswordToggle() {
        btnTogglePass?.setOnClickListener {
            // The whole inputType value is compared with text-password. On a match the field
            // switches to visible-password and the toggle reads "Hide"; otherwise it goes back to
            // hidden.
            val isPassword = etPass.inputType == (
                    InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                    )
            etPass.inputType = if (isPassword) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            btnTogglePass?.text = if (isPassword) "Hide" else "Show"
            btnTogglePass?.setTextColor(
                if (isPassword) Color.parseColor("#FFF172")
                else Color.parseColor("#99FFFFFF")
            )
            // Keeps the cursor at the end of the text after the input type changes.
            etPass.setSelection(etPass.text.length)
        }
    }

    /**
     * Success text is green and failure text red; showMsg("", true) clears the message.
     */
    fun showMsg(text: String, success: Boolean) {
        txtMessage?.text = text
        txtMessage?.setTextColor(
            if (success) Color.parseColor("#00FF0A")
            else Color.parseColor("#FF6B6B")
        )
    }

    /**
     * The spinner is a 150 px square centred over the content root; later code only hides it and
     * never removes it.
     */
    private fun setupSmoothLoading() {
        val rootLayout = findViewById<ViewGroup>(android.R.id.content)
        splashLoader = ProgressBar(this).apply {
            layoutParams = FrameLayout.LayoutParams(150, 150).apply {
                gravity = Gravity.CENTER
            }
            indeterminateTintList =
                ColorStateList.valueOf(Color.parseColor("#FFC107"))
            visibility = View.VISIBLE
        }
        rootLayout.addView(splashLoader)
    }

    /**
     * Only the two fields and the button are toggled; labels, toggle and message keep their own
     * visibility. Showing fades them in at 0, 100 and 200 ms delays.
     */
    fun toggleLoginForm(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        etUser.visibility = visibility
        etPass.visibility = visibility
        btnLogin.visibility = visibility

        if (show) {
            etUser.alpha = 0f
            etPass.alpha = 0f
            btnLogin.alpha = 0f
            etUser.animate().alpha(1f).setDuration(500).start()
            etPass.animate().alpha(1f).setDuration(500).setStartDelay(100).start()
            btnLogin.animate().alpha(1f).setDuration(500).setStartDelay(200).start()
        }
    }

    /**
     * Runs at startup with saved credentials and writes no preferences itself, so the saved "dns"
     * from the last manual login stays.
     */
    private fun performAutoLoginCheck(user: String, pass: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val status = checkAccountStatus(user, pass)
            withContext(Dispatchers.Main) {
                splashLoader.visibility = View.GONE
                // Four statuses let the user in: ACTIVE, OFFLINE_ACTIVE, OFFLINE_NEEDS_SYNC and
                // RESCUE_ACTIVE. Both offline ones show the offline toast.
                val isAllowed = status == "ACTIVE" ||
                        status == "OFFLINE_ACTIVE" ||
                        status == "OFFLINE_NEEDS_SYNC" ||
                        status == "RESCUE_ACTIVE"
                if (isAllowed) {
                    if (status.contains("OFFLINE")) {
                        Toast.makeText(
                            this@LoginActivity,
                            "Server sibuk. Mode offline aktif.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    if (status == "RESCUE_ACTIVE") {
                        Toast.makeText(
                            this@LoginActivity,
                            "Mode Rescue Aktif.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    goToMain()
                } else {
                    // A refused auto-login wipes every preference, including saved_exp_date, so a
                    // later offline fallback returns ERROR_CONNECTION.
                    clearSession()
                    toggleLoginForm(true)
                    showErrorDialog(status)
                }
            }
        }
    }

    private fun performManualLogin(user: String, pass: String) {
        // Inputs and the button are locked while the request runs and are unlocked before the
        // result is examined, whatever it is.
        etUser.isEnabled = false
        etPass.isEnabled = false
        btnLogin.text = "Mengecek..."
        showMsg("Logging in...", true)

        btnLogin.isEnabled = false

        lifecycleScope.launch(Dispatchers.IO) {
            val status = checkAccountStatus(user, pass)
            withContext(Dispatchers.Main) {
                etUser.isEnabled = true
                etPass.isEnabled = true
                btnLogin.text = "Sign in"
                btnLogin.isEnabled = true

                showMsg("", true)
                val isAllowed = status == "ACTIVE" ||
                        status == "OFFLINE_ACTIVE" ||
                        status == "OFFLINE_NEEDS_SYNC" ||
                        status == "RESCUE_ACTIVE"
                // Only an allowed login saves anything; a refusal shows the dialog and leaves
                // existing preferences untouched.
                if (isAllowed) {
                    val isRescue = status == "RESCUE_ACTIVE"
                    prefs.edit().apply {
                        // The rescue flag picks which base URL is saved and is stored as
                        // rescue_mode for the next rescue check.
                        putString("dns", if (isRescue) RESCUE_DNS_URL else SERVER_DNS_URL)
                        putString("user", user)
                        putString("pass", pass)
                        putBoolean("rescue_mode", isRescue)
                        apply()
                    }
                    val msg = if (isRescue) "Login Rescue Berhasil!" else "Login Sukses!"
                    Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                    goToMain()
                } else {
                    showErrorDialog(status)
                }
            }
        }
    }

    /**
     * Tries the server first; any non-null answer, including INVALID or BANNED, is final and
     * clears rescue_mode. The server returns null only on a non-200 code or an exception. Example:
     * server unreachable, rescue disabled and saved_exp_date -1 gives OFFLINE_ACTIVE.
     */
    private fun checkAccountStatus(user: String, pass: String): String {
        val xuiResult = tryXuiLogin(user, pass)
        if (xuiResult != null) {
            prefs.edit().putBoolean("rescue_mode", false).apply()
            return xuiResult
        }
        val rescueResult = tryRescueLogin(user, pass)
        if (rescueResult != null) return rescueResult
        return checkOfflineCache()
    }

    private fun tryXuiLogin(user: String, pass: String): String? {
        try {
            // The timestamp parameter makes each request URL different from the previous one.
            val timestamp = System.currentTimeMillis()
            val encodedUser = URLEncoder.encode(user, "UTF-8")
            val encodedPass = URLEncoder.encode(pass, "UTF-8")
            val urlString = "$SERVER_DNS_URL/player_api.php?username=$encodedUser&password=$encodedPass&_t=$timestamp"
            val conn = URL(urlString).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.requestMethod = "GET"
            if (conn.responseCode != 200) return null
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            // An empty body gives "ERROR", which the dialog shows as a generic server error; a
            // body that is not JSON throws and falls back to rescue.
            if (response.isEmpty()) return "ERROR"
            val json = JSONObject(response)
            return if (json.has("user_info")) {
                val userInfo = json.getJSONObject("user_info")
                val status = userInfo.optString("status")
                // Any status other than Active is returned uppercased, so "Banned" becomes
                // "BANNED" and matches a dialog case.
                if (!status.equals("Active", ignoreCase = true)) status.uppercase()
                else {
                    // org.json's optString turns a JSON null into the text "null", hence the check
                    // below.
                    val expDate = userInfo.optString("exp_date")
                    var expDateLong = 0L
                    if (expDate != "null" && expDate.isNotEmpty()) {
                        try {
                            // Values below 100,000,000,000 count as seconds: 5000 becomes
                            // 5,000,000 ms. An unparseable value leaves 0, which is saved as no
                            // expiry.
                            val ts = expDate.toLong()
                            // exp_date may come in seconds or milliseconds
                            expDateLong = if (ts < 100_000_000_000L) ts * 1000 else ts
                            if (System.currentTimeMillis() > expDateLong) return "EXPIRED"
                        } catch (_: Exception) {}
                    }
                    // -1 marks an account without expiry
                    if (expDateLong > 0) {
                        // Stored for checkOfflineCache; -1 means no expiry.
                        prefs.edit().putLong("saved_exp_date", expDateLong).apply()
                    } else {
                        prefs.edit().putLong("saved_exp_date", -1L).apply()
                    }
                    "ACTIVE"
                }
            } else "INVALID"
        } catch (e: Exception) {
            return null
        }
    }

    private fun tryRescueLogin(user: String, pass: String): String? {
        try {
            // The config is JSON read for rescue_enabled, username and password.
            val conn = URL(RESCUE_CONFIG_URL).openConnection() as HttpURLConnection
            conn.connectTimeout = 6000
            conn.readTimeout = 6000
            conn.requestMethod = "GET"
            if (conn.responseCode != 200) return null
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            if (response.isNullOrBlank()) return null
            val json = JSONObject(response)
            val enabled = json.optBoolean("rescue_enabled", false)
            if (!enabled) {
                // rescue_mode still holds the last session's flag here, because checkAccountStatus
                // clears it only after a server answer. A disabled config therefore refuses a
                // previous rescue session and returns null for everyone else.
                if (prefs.getBoolean("rescue_mode", false)) return "RESCUE_DISABLED"
                return null
            }
            val rescueUser = json.optString("username", "")
            val rescuePass = json.optString("password", "")
            if (rescueUser.isBlank() || rescuePass.isBlank()) return null
            // The username is matched ignoring case and the password exactly. A match stores -1 so
            // later offline checks see no expiry.
            return if (user.equals(rescueUser, ignoreCase = true) && pass == rescuePass) {
                prefs.edit().putLong("saved_exp_date", -1L).apply()
                "RESCUE_ACTIVE"
            } else null
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Reads the expiry cached by the network checks. 0 means never saved or cleared; -1 means no
     * expiry.
     */
    private fun checkOfflineCache(): String {
        val savedExp = prefs.getLong("saved_exp_date", 0L)
        val currentTime = System.currentTimeMillis()
        if (savedExp == 0L) return "ERROR_CONNECTION"
        if (savedExp == -1L) return "OFFLINE_ACTIVE"
        if (currentTime > savedExp) return "EXPIRED"
        val thirtyDaysInMillis = 30L * 24 * 60 * 60 * 1000
        // Example: 10 days left is 864,000,000 ms, below the 2,592,000,000 ms limit, so it returns
        // OFFLINE_NEEDS_SYNC, which is still let in.
        return if (savedExp - currentTime <= thirtyDaysInMillis) "OFFLINE_NEEDS_SYNC"
        else "OFFLINE_ACTIVE"
    }

    fun showErrorDialog(code: String) {
        // Codes without a case, such as "ERROR" or another uppercased server status, fall to the
        // generic message that shows the code.
        val msg = when (code) {
            "INVALID" -> "Username atau Password salah!"
            "EXPIRED" -> "Masa aktif akun Anda telah habis!"
            "DISABLED" -> "Akun Anda dinonaktifkan!"
            "BANNED" -> "Akun Anda telah diblokir (Banned)!"
            "RESCUE_DISABLED" -> "Mode rescue telah dinonaktifkan oleh admin. Silakan gunakan akun normal."
            "ERROR_CONNECTION" -> "Gagal terhubung ke server. Periksa internet Anda!"
            else -> "Terjadi kesalahan server ($code)."
        }
        // The dialog cannot be cancelled by tapping outside; OK only dismisses it.
        AlertDialog.Builder(this)
            .setTitle("Akses Ditolak")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", null)
            .show()
    }

    fun clearSession() {
        // Removes every key in the file, not just the credentials.
        prefs.edit().clear().apply()
    }

    private fun isLoggedIn(): Boolean {
        val u = prefs.getString("user", "")
        val p = prefs.getString("pass", "")
        val dns = prefs.getString("dns", "")
        // "dns" is written only by a successful manual login, so saved credentials alone do not
        // count as a session.
        return !u.isNullOrEmpty() && !p.isNullOrEmpty() && !dns.isNullOrEmpty()
    }

    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish()
    }
}
