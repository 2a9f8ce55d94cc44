/*
 * Fetches account info for the given server and credentials, then updates the activity based on
 * the account status. ACTIVE fills the name, expiry and device labels, while EXPIRED, DISABLED or
 * BANNED opens the expired dialog. Null data, any other status and exceptions leave the screen
 * unchanged.
 */
package com.eldebex.player

import android.widget.TextView
import com.eldebex.player.network.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.verifyAccount(dns: String, user: String, pass: String) {
    try {
        val realData = UserInfoRepository.getAccountInfo(dns, user, pass)
        if (realData != null) {
            // The status is uppercased so that matching ignores case.
            val realStatus = realData.status.uppercase()
            when (realStatus) {
                "ACTIVE" -> withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.lblAccountName)?.text = realData.username
                    findViewById<TextView>(R.id.lblExpDate)?.text = "Exp: ${realData.expiryDate}"
                    findViewById<TextView>(R.id.lblMaxDevice)?.text = "Dev: ${realData.maxConnections}"
                }
                "EXPIRED", "DISABLED", "BANNED" -> withContext(Dispatchers.Main) { showExpiredDialog(realStatus) }
            }
        }
    } catch (e: Exception) { }
}
