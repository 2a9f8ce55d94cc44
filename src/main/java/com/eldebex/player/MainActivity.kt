/*
 * Drives the home screen. On start it reads the saved login fields and sends the user to
 * LoginActivity when no dns is stored. Otherwise it either shows the dashboard from local data and
 * checks the account in the background, or runs a full playlist refresh behind the loading screen.
 * PlaylistRepository reports load percent and finished updates through the listener methods, which
 * feed both the loading bar and the shared progress dialog. Once a playlist exists, up to 15
 * MOVIES entries drive a looping preview slideshow, while a main-thread handler ticks a clock.
 * Update installs go through installLauncher, whose result removes the downloaded APK and
 * relaunches the app.
 */
package com.eldebex.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import com.eldebex.player.network.performCleanRefreshAll
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the repository listener in both onCreate and onResume, so callbacks come
 * back here each time the screen returns.
 */
class MainActivity : AppCompatActivity(), PlaylistRepository.OnPlaylistUpdatedListener {

    private lateinit var loadingContainer: View
    private lateinit var dashboardContainer: View
    private lateinit var txtLoadingPercent: TextView
    private lateinit var progressBarLoading: ProgressBar
    /**
     * These stay null until showProgressDialog first builds the dialog; updateProgress writes
     * through them with safe calls, so any percent reported before that is dropped.
     */
    private var txtProgressTitle: TextView? = null
    private var txtProgressPercent: TextView? = null
    private var progressBarUpdate: ProgressBar? = null

    /**
     * Main-looper handler shared by the clock loop, updateProgress and hideProgressDialog;
     * onDestroy clears every pending callback on it, which also stops the clock.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built once on first use and then reused; later calls only retitle and re-show it.
     */
    private var progressDialog: Dialog? = null

    /**
     * Slideshow state: currentSlideIndex indexes into topMoviesList and is reset to 0 whenever the
     * list is replaced, while slideJob holds the running loop so a restart can cancel it.
     */
    private var topMoviesList: List<Channel> = emptyList()
    private var currentSlideIndex = 0
    private var slideJob: Job? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts. Runs when the installer returns, whatever the result: it deletes
     * update.apk, starts a fresh task of this app and kills the current process. Deletion errors
     * are swallowed so the relaunch still happens.
     */
    private val installLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        try {
            val apkFile = File(getExternalFilesDir(null), "update.apk")
            if (apkFile.exists()) apkFile.delete()
        } catch (e: Exception) {}
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SSLHelper.handleSSLHandshake()

        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main)

        loadingContainer = findViewById(R.id.loadingContainer)
        dashboardContainer = findViewById(R.id.dashboardContainer)
        txtLoadingPercent = findViewById(R.id.txtLoadingPercent)
        progressBarLoading = findViewById(R.id.progressBarLoading)

        // Set before any loading starts so the first percent updates reach the loading bar.
        PlaylistRepository.setListener(this)
        loadingContainer.visibility = View.VISIBLE
        dashboardContainer.visibility = View.GONE

        setupUI() // 🔥 Panggil SetupUI di awal agar tombol bisa diklik saat load
        startClockTask()
        checkStoragePermission()

        // Jalankan Cleaner
        AppUpdateCleaner.clearOnUpdate(this)

        // 🔥 Inisialisasi sinkronisasi cloud
        FirebaseSyncManager.init(this)

        // Prefs are read on the main dispatcher; only the local-data check is moved to IO.
        lifecycleScope.launch(Dispatchers.Main) {
            val prefs = getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE)
            val dns = prefs.getString("dns", "") ?: ""
            val user = prefs.getString("user", "") ?: ""
            val pass = prefs.getString("pass", "") ?: ""
            val rescueMode = prefs.getBoolean("rescue_mode", false)

            // An empty dns means there is no saved login, so the login screen replaces this
            // activity and nothing after this runs.
            if (dns.isEmpty()) {
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                finish()
                return@launch
            }

            val hasData = withContext(Dispatchers.IO) { hasLocalData(this@MainActivity) }
            FirebaseSyncManager.loadAndMergeHistory(PlaylistRepository.getHistory(), HistoryReplacer(this@MainActivity))
            
            // With local data the dashboard appears at once and the account check runs on IO
            // without blocking it, and rescue_mode skips that check. Without data an automatic
            // update runs behind the loading screen.
            if (hasData) {
                showDashboard()
                loadPlaylistPreview()
                if (!rescueMode) {
                    launch(Dispatchers.IO) {
                        verifyAccount(dns, user, pass)
                    }
                }
            } else {
                performPlaylistUpdate(isAuto = true)
            }
        }
    }

    /**
     * BANNED and DISABLED get their own messages; any other reason, including the default, gets
     * the expiry text. The dialog cannot be cancelled, and its only button wipes every XUI_LOGIN
     * pref and the playlist cache file before opening login, so the next start also lands on
     * login.
     */
    fun showExpiredDialog(reason: String = "EXPIRED") {
        val msg = when(reason) {
            "BANNED" -> "Akun Anda telah diblokir karena melanggar aturan. Silakan hubungi admin."
            "DISABLED" -> "Akun Anda telah dinonaktifkan oleh Admin."
            else -> "Maaf, masa aktif akun Anda telah habis. Silakan hubungi admin untuk perpanjangan."
        }
        
        AlertDialog.Builder(this)
            .setTitle("Akses Ditolak")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("LOGIN KEMBALI") { _, _ ->
                getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE).edit().clear().apply()
                val cacheFile = File(cacheDir, PlaylistRepository.CACHE_FILE)
                if (cacheFile.exists()) cacheFile.delete()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            .show()
    }

    /**
     * Wrapped in runOnUiThread because the repository may call this from a worker thread. The
     * percent drives the loading bar and is also forwarded to the progress dialog, so a manual
     * reload shows the same figures.
     */
    override fun onLoadingProgress(percent: Int) {
        runOnUiThread {
            txtLoadingPercent.text = "$percent%"
            progressBarLoading.isIndeterminate = false
            progressBarLoading.progress = percent
            updateProgress(percent)
        }
    }

    override fun onPlaylistUpdated() {
        runOnUiThread { loadPlaylistPreview() }
    }

    /**
     * The visibility guard stops repeated calls, which come from both the success and failure
     * paths, from replaying the fade. Focus goes to the Live TV button so remote navigation starts
     * there.
     */
    private fun showDashboard() {
        if (dashboardContainer.visibility == View.VISIBLE) return
        val fadeOut = AlphaAnimation(1f, 0f).apply { duration = 500; fillAfter = true }
        val fadeIn = AlphaAnimation(0f, 1f).apply { duration = 500; fillAfter = true }

        loadingContainer.startAnimation(fadeOut)
        loadingContainer.visibility = View.GONE

        dashboardContainer.visibility = View.VISIBLE
        dashboardContainer.startAnimation(fadeIn)
        findViewById<View>(R.id.btnLiveTv)?.requestFocus()
    }

    private fun setupUI() {
        val btnLive = findViewById<View>(R.id.btnLiveTv)
        val btnPpv = findViewById<View>(R.id.btnPpv)
        val btnMovies = findViewById<View>(R.id.btnMovies)
        val btnSeries = findViewById<View>(R.id.btnSeries)
        val btnRecent = findViewById<View>(R.id.btnRecent)
        val btnMultiView = findViewById<View>(R.id.btnMultiView)
        
        val btnReload = findViewById<View>(R.id.btnReload)
        val btnUpdate = findViewById<View>(R.id.btnUpdate)
        val btnLogout = findViewById<View>(R.id.btnLogout)
        val btnExit = findViewById<View>(R.id.btnExit)
        
        setupMenu(btnLive, "LIVE TV")
        setupMenu(btnPpv, "PPV")
        setupMenu(btnMovies, "MOVIES")
        setupMenu(btnSeries, "SERIES")
        // The recent and multiview buttons may be missing from the layout, hence the null-safe
        // calls.
        btnRecent?.let { setupMenu(it, "HISTORY") }
        
        // 🔥 Set Manual untuk Multiview
        btnMultiView?.let {
            setupFocusAnim(it)
            it.setOnClickListener {
                // Multiview opens only once cachedChannels holds something; otherwise a short
                // toast is shown.
                if (PlaylistRepository.cachedChannels.isNotEmpty()) {
                    startActivity(Intent(this, MultiViewActivity::class.java))
                } else {
                    Toast.makeText(this, "Playlist belum siap...", Toast.LENGTH_SHORT).show()
                }
            }
        }

        setupFocusAnim(btnReload)
        setupFocusAnim(btnUpdate)
        setupFocusAnim(btnLogout)
        setupFocusAnim(btnExit)
        
        // 🔥 Reload melakukan update network
        btnReload?.setOnClickListener { 
            performPlaylistUpdate(isAuto = false) 
        }
        
        btnUpdate?.setOnClickListener { lifecycleScope.launch { checkServerAndInstall(this@MainActivity) } }
        
        // Uses the same cleanup as the expired dialog: the cache file and all XUI_LOGIN prefs,
        // then login.
        btnLogout?.setOnClickListener {
            val cacheFile = File(cacheDir, PlaylistRepository.CACHE_FILE)
            if (cacheFile.exists()) cacheFile.delete()
            
            getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE).edit().clear().apply()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        btnExit?.setOnClickListener {
            android.app.AlertDialog.Builder(this)
                .setTitle("Keluar Aplikasi")
                .setMessage("Yakin ingin menutup aplikasi?")
                .setPositiveButton("Ya, Keluar") { _, _ ->
                    finishAffinity()
                    android.os.Process.killProcess(android.os.Process.myPid())
                    System.exit(0)
                }
                .setNegativeButton("Batal", null)
                .show()
        }
    }

    /**
     * Rereads the credentials from prefs rather than taking them as parameters, so the startup
     * path and the reload button both use the saved login. isAuto picks the UI: true resets and
     * shows the full-screen loading view, and false keeps the dashboard and opens the percentage
     * dialog.
     */
    private fun performPlaylistUpdate(isAuto: Boolean) {
        val prefs = getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE)
        val dns = prefs.getString("dns", "") ?: ""
        val user = prefs.getString("user", "") ?: ""
        val pass = prefs.getString("pass", "") ?: ""
        val rescueMode = prefs.getBoolean("rescue_mode", false)

        if (!isAuto) {
            showProgressDialog("Membersihkan & Mengunduh Playlist...", true)
        } else {
            loadingContainer.visibility = View.VISIBLE
            dashboardContainer.visibility = View.GONE
            progressBarLoading.progress = 0
            txtLoadingPercent.text = "0%"
        }

        lifecycleScope.launch {
            // Any exception from the refresh counts as failure, so the coroutine always reaches
            // the UI steps below.
            val success = try {
                PlaylistRepository.performCleanRefreshAll(this@MainActivity, dns, user, pass, rescueMode)
            } catch (e: Exception) { false }

            // hideProgressDialog only posts the dismissal to the handler, so it runs once the
            // looper gets to it.
            if (!isAuto) hideProgressDialog()

            // Both branches end on the dashboard, and the failure toast appears for manual and
            // automatic runs alike; only success reloads the preview.
            if (success) {
                if (!isAuto) Toast.makeText(this@MainActivity, "Playlist Berhasil Diperbarui!", Toast.LENGTH_SHORT).show()
                showDashboard()
                loadPlaylistPreview()
            } else {
                Toast.makeText(this@MainActivity, "Gagal sinkronisasi.", Toast.LENGTH_SHORT).show()
                showDashboard()
            }
        }
    }

    /**
     * On focus the view grows to 122%, its elevation rises to 20 and, when the background is a
     * GradientDrawable, it gets a 3px white stroke; losing focus reverses all three. Outline
     * clipping keeps the content inside the background shape while it is scaled.
     */
    private fun setupFocusAnim(view: View?) {
        view?.outlineProvider = ViewOutlineProvider.BACKGROUND
        view?.clipToOutline = true
        view?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.22f).scaleY(1.22f).setDuration(120).start()
                v.elevation = 20f
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                v.elevation = 4f
            }
            (v.background as? GradientDrawable)?.let {
                if (hasFocus) it.setStroke(3, Color.WHITE) else it.setStroke(0, Color.TRANSPARENT)
            }
        }
    }

    /**
     * Each menu button opens BrowserActivity with its label as the TYPE extra, for example the
     * Movies button sends MOVIES. Focus scales it to 118% and turns its direct TextView children
     * amber at 9sp. Unfocus restores 100% scale, elevation 6 and white 8sp text. Only direct
     * children are touched, so text nested deeper keeps its color.
     */
    private fun setupMenu(view: View?, type: String) {
        if (view == null) return
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
        view.setOnClickListener {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("TYPE", type)
            startActivity(intent)
        }
        view.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Efek membesar bertahap
                v.animate().scaleX(1.18f).scaleY(1.18f).setDuration(120).start()
                v.elevation = 20f
                
                // Warna teks kuning saat fokus
                if (v is ViewGroup) {
                    for (i in 0 until v.childCount) {
                        val child = v.getChildAt(i)
                        if (child is TextView) {
                            child.setTextColor(Color.parseColor("#FFC107"))
                            child.setTextSize(9f)
                        }
                    }
                }
            } else {
                // Kembali ke ukuran normal
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                v.elevation = 6f
                
                // Kembali ke warna putih
                if (v is ViewGroup) {
                    for (i in 0 until v.childCount) {
                        val child = v.getChildAt(i)
                        if (child is TextView) {
                            child.setTextColor(Color.WHITE)
                            child.setTextSize(8f)
                        }
                    }
                }
            }
            
            // Segarkan state drawable
            v.refreshDrawableState()
        }
    }

    /**
     * A self-reposting runnable: it writes HH:mm and then reschedules itself 15 seconds later, so
     * a minute change can appear up to 15 s late. It stops only when onDestroy clears the handler.
     */
    private fun startClockTask() {
        mainHandler.post(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.txtClock)?.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                mainHandler.postDelayed(this, 15000)
            }
        })
    }

    /**
     * Restores the repository cache on IO only when the in-memory list is empty, then keeps the
     * first 15 MOVIES entries. A slideshow is started only for a non-empty list; an older loop
     * that sees an empty list after its delay simply ends.
     */
    private fun loadPlaylistPreview() {
        lifecycleScope.launch {
            if (PlaylistRepository.cachedChannels.isEmpty()) {
                withContext(Dispatchers.IO) { restorePlaylistCache() }
            }
            topMoviesList = PlaylistRepository.getByGroup("MOVIES").take(15)
            currentSlideIndex = 0
            if (topMoviesList.isNotEmpty()) startSlideshow()
        }
    }

    /**
     * Cancels any earlier loop first so only one job advances currentSlideIndex. Each pass shows
     * the title and a placeholder description, fetches a backdrop on IO and falls back to the
     * thumbnail when the result is null or empty. bg_login shows while the image loads or if it
     * fails. With 15 movies, index 14 wraps to 0, and each slide stays 8 seconds plus the fetch
     * time.
     */
    private fun startSlideshow() {
        slideJob?.cancel()
        slideJob = lifecycleScope.launch {
            while (topMoviesList.isNotEmpty()) {
                val movie = topMoviesList[currentSlideIndex]
                val imgPoster = findViewById<ImageView>(R.id.imgPreviewPoster)
                findViewById<TextView>(R.id.txtPreviewTitle)?.text = movie.name
                findViewById<TextView>(R.id.txtPreviewDesc)?.text = "Memuat info..."

                val backdrop = withContext(Dispatchers.IO) { fetchBackdropUrl(movie) }
                val finalUrl = if (backdrop.isNullOrEmpty()) movie.thumbnail else backdrop

                imgPoster?.let { img ->
                    Glide.with(this@MainActivity).load(finalUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.bg_login).error(R.drawable.bg_login).into(img)
                }
                currentSlideIndex = (currentSlideIndex + 1) % topMoviesList.size
                delay(8000)
            }
        }
    }

    /**
     * Sends a HEAD request with a 4-second connect timeout, and only status 200 counts, so
     * redirects and exceptions both give false. It blocks on the network, and Android rejects
     * network calls on the main thread, so callers must run it on a background dispatcher.
     */
    fun isUrlAvailable(urlString: String): Boolean {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 4000
            connection.responseCode == 200
        } catch (e: Exception) { false }
    }

    /**
     * Shows the percentage dialog before handing off to downloadApk on IO.
     */
    fun downloadAndInstallApk(apkUrl: String) {
        showProgressDialog("Mengunduh Update...", true)
        lifecycleScope.launch(Dispatchers.IO) { downloadApk(apkUrl) }
    }

    /**
     * Each call resets the title and mode of the shared dialog. With usePercentage the bar
     * restarts at 0%; without it the percent text is hidden and the bar spins indeterminately.
     */
    fun showProgressDialog(title: String, usePercentage: Boolean) {
        if (progressDialog == null) {
            progressDialog = Dialog(this).apply {
                setContentView(R.layout.dialog_progress)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(false)
                txtProgressTitle = findViewById(R.id.lblProgressTitle)
                txtProgressPercent = findViewById(R.id.lblProgressPercent)
                progressBarUpdate = findViewById(R.id.progressBarDeterminate)
            }
        }
        txtProgressTitle?.text = title
        if (usePercentage) {
            txtProgressPercent?.visibility = View.VISIBLE
            progressBarUpdate?.isIndeterminate = false
            progressBarUpdate?.progress = 0
            txtProgressPercent?.text = "0%"
        } else {
            txtProgressPercent?.visibility = View.GONE
            progressBarUpdate?.isIndeterminate = true
        }
        progressDialog?.show()
    }

    /**
     * Posts instead of writing directly so it can be called from any thread; the return value only
     * tells whether the post was queued.
     */
    fun updateProgress(percent: Int): Boolean {
        return mainHandler.post {
            progressBarUpdate?.progress = percent
            txtProgressPercent?.text = "$percent%"
        }
    }

    fun hideProgressDialog(): Boolean {
        return mainHandler.post { progressDialog?.dismiss() }
    }

    /**
     * The pending-clear mark is written before the installer opens, so it is already set however
     * the install ends. The file must be under a path exposed by the packageName.provider
     * FileProvider, or getUriForFile throws and a toast shows the error. The read grant lets the
     * installer open the content URI.
     */
    fun installApk(file: File) {
        AppUpdateCleaner.markPendingClear(this)
        try {
            val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            installLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Error Install: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
        }
    }

    /**
     * Registers again on every return so repository callbacks reach this activity once more.
     */
    override fun onResume() {
        super.onResume()
        PlaylistRepository.setListener(this)
    }
    /**
     * Clearing the handler stops the clock loop and drops any progress update or dismissal still
     * queued.
     */
    override fun onDestroy() { 
        super.onDestroy()
        slideJob?.cancel()
        mainHandler.removeCallbacksAndMessages(null)
    }
}
