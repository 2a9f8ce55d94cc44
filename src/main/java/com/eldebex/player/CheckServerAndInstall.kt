package com.eldebex.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry point for checking which server is available and initiating the APK download/install sequence.
 */
suspend fun checkServerAndInstall(activity: MainActivity) {
    val primaryUrl = "https://mirror-one.example/apk/app/RebornV2.apk"
    val secondaryUrl = "https://mirror-two.example/apk/app/RebornV2.apk"
    
    // The dialog is shown before the server check, so it stays visible while the check runs.
    activity.showProgressDialog("Memeriksa Server...", false)
    
    // The availability check runs on the IO dispatcher; the download then starts with whichever
    // URL was returned.
    val targetUrl = withContext(Dispatchers.IO) {
        selectTargetUrl(activity, primaryUrl, secondaryUrl)
    }
    
    activity.downloadAndInstallApk(targetUrl)
}
