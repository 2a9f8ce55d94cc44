package com.eldebex.player

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import java.io.File

/**
 * AppUpdateCleaner
 *
 * Membersihkan cache lama setelah update aplikasi:
 * 1. markPendingClear(context) menandai bahwa cache perlu dibersihkan di launch berikutnya
 * 2. clearOnUpdate(context) mendeteksi flag pending atau perubahan versionCode
 *    lalu membersihkan cache
 */
object AppUpdateCleaner {

    private const val PREFS_NAME      = "app_version_prefs"
    private const val KEY_LAST_VERSION = "last_version_code"
    private const val KEY_PENDING_CLEAR = "pending_clear_on_next_launch"
    private const val TAG = "AppUpdateCleaner"

    /**
     * Tandai agar cache dibersihkan saat launch berikutnya.
     */
    fun markPendingClear(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_PENDING_CLEAR, true)
            .apply()
        Log.i(TAG, "Pending clear di-tandai — akan bersihkan cache di launch berikutnya")
    }

    /**
     * Bersihkan cache jika ada pending clear atau versionCode berubah.
     */
    fun clearOnUpdate(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // ── Baca versionCode saat ini ─────────────────────────────────────────
        val currentVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            Log.w(TAG, "Tidak bisa baca versionCode", e)
            // Without a readable versionCode nothing can be compared, so the method exits before
            // touching the prefs or any cache.
            return
        }

        // -1 marks "no version stored yet", which the first-install branch below relies on.
        val lastVersion    = prefs.getInt(KEY_LAST_VERSION, -1)
        val pendingClear   = prefs.getBoolean(KEY_PENDING_CLEAR, false)

        // Instalasi pertama: catat versi, tidak ada yang dibersihkan
        if (lastVersion == -1) {
            Log.d(TAG, "Install pertama (versionCode=$currentVersion), skip clear")
            prefs.edit()
                .putInt(KEY_LAST_VERSION, currentVersion)
                .putBoolean(KEY_PENDING_CLEAR, false)
                .apply()
            return
        }

        val isVersionUpdated = lastVersion != currentVersion

        // Jika TIDAK ada pending clear dan TIDAK ada versi berubah → skip
        val harusClear = pendingClear || isVersionUpdated
        if (!harusClear) return

        // The pending flag alone triggers a clear even when the versionCode has not changed yet.
        if (pendingClear && !isVersionUpdated) {
            // PackageManager belum update versi
            Log.i(TAG, "Pending clear terdeteksi (versionCode masih $currentVersion — " +
                    "PackageManager belum update). Jalankan clear...")
        } else {
            Log.i(TAG, "Update terdeteksi: v$lastVersion → v$currentVersion, mulai clear cache...")
        }

        // The version and flag are saved only after performClear returns, so a crash mid-clear
        // repeats the clear on the next launch.
        performClear(context)

        // Catat versi baru, reset pending flag
        prefs.edit()
            .putInt(KEY_LAST_VERSION, currentVersion)
            .putBoolean(KEY_PENDING_CLEAR, false)
            .apply()
    }

    /** Lakukan pembersihan semua cache lama */
    private fun performClear(context: Context) {
        var cleared = 0

        // 1. Playlist cache (playlist_fast_*.dat)
        context.cacheDir.listFiles { f -> f.name.startsWith("playlist_fast") && f.name.endsWith(".dat") }
            ?.forEach { if (it.delete()) { cleared++; Log.d(TAG, "Hapus playlist cache: ${it.name}") } }

        // 2. Folder media_cache
        context.cacheDir
            .let { File(it, "media_cache") }
            .let { if (it.exists()) { it.deleteRecursively(); cleared++; Log.d(TAG, "Hapus media_cache/") } }

        // 3. Glide disk cache (background) dan memory cache
        try {
            // clearDiskCache must not run on the main thread, so it gets its own thread; the count
            // below does not wait for it or reflect its result.
            Thread {
                try {
                    Glide.get(context).clearDiskCache()
                    Log.d(TAG, "Glide disk cache cleared")
                } catch (e: Exception) {
                    Log.w(TAG, "Glide clearDiskCache gagal", e)
                }
            }.start()
            
            // clearMemory runs on the calling thread, so clearOnUpdate is expected to be called
            // from the main thread.
            Glide.get(context).clearMemory()
            cleared++
        } catch (e: Exception) {
            Log.w(TAG, "Glide clear gagal", e)
        }

        // 4. SharedPreferences BROWSER_PREFS
        context.getSharedPreferences("BROWSER_PREFS", Context.MODE_PRIVATE).edit().clear().apply()
        // Counted unconditionally, even if the prefs were already empty.
        cleared++
        Log.d(TAG, "BROWSER_PREFS di-reset")

        // 5. File .tmp di cacheDir
        context.cacheDir.listFiles { f -> f.name.endsWith(".tmp") }
            ?.forEach { if (it.delete()) cleared++ }

        // 6. Update APK lama di external files
        try {
            // getExternalFilesDir may return null; File(null, name) then resolves to a relative
            // "update.apk", and the exists() check decides whether anything is deleted.
            val oldApk = File(context.getExternalFilesDir(null), "update.apk")
            if (oldApk.exists() && oldApk.delete()) {
                cleared++
                Log.d(TAG, "Hapus update.apk lama")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Gagal hapus update.apk lama", e)
        }

        // The count is a rough tally: media_cache counts as one item however many files it held.
        Log.i(TAG, "Clear selesai: $cleared item dibersihkan")
    }
}
