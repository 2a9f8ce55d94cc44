/*
 * Downloads an APK into the app's external files directory as update.apk and sends percentage
 * progress to the main thread while copying. On success it hides the progress dialog and passes
 * the file to installApk. On any exception it hides the dialog and shows the error message in a
 * toast.
 */
package com.eldebex.player

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

suspend fun MainActivity.downloadApk(apkUrl: String) {
    try {
        val url = URL(apkUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.connect()
        val fileLength = connection.contentLength
        val input = connection.inputStream
        val outputFile = File(getExternalFilesDir(null), "update.apk")
        val output = FileOutputStream(outputFile)
        val data = ByteArray(4096)
        var total: Long = 0
        var count: Int
        while (input.read(data).also { count = it } != -1) {
            total += count.toLong()
            // contentLength is -1 when the size is unknown, so progress is reported only for a
            // positive length.
            if (fileLength > 0)
                withContext(Dispatchers.Main) {
                    updateProgress((total * 100 / fileLength).toInt())
                }
            output.write(data, 0, count)
        }
        output.close(); input.close()
        withContext(Dispatchers.Main) { hideProgressDialog(); installApk(outputFile) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            hideProgressDialog()
            Toast.makeText(this@downloadApk, "Gagal: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
