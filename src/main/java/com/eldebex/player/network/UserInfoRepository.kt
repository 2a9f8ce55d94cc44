/*
 * Fetches the panel's account data on the IO dispatcher through the shared client from
 * NetworkClientProvider and turns it into display strings. The username falls back to the sign-in
 * name. The status becomes "Expired" when an account marked Active, in any case, is past its
 * expiry. The expiry shows as dd-MM-yyyy or "Unlimited", and max connections is passed through.
 */
package com.eldebex.player.network

import android.util.Log
import com.eldebex.player.NetworkClientProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object UserInfoRepository {

    private const val TAG = "UserInfoRepository"

    data class AccountInfo(
        val username: String,
        val status: String,
        val expiryDate: String,
        val maxConnections: String
    )

    /**
     * Reads user_info from the panel's player_api.php; null when the panel cannot be reached or
     * sends no user_info.
     */
    suspend fun getAccountInfo(dns: String, user: String, pass: String): AccountInfo? = withContext(Dispatchers.IO) {
        try {
            val url = PlaylistRepository.buildPlayerApiUrl(dns, user, pass)
            // A non-2xx response or a missing body returns null; use closes the response before
            // the body is parsed.
            val body = NetworkClientProvider.sharedUnsafeClient.newCall(Request.Builder().url(url).build()).execute()
                .use { r -> if (r.isSuccessful) r.body?.string() else null } ?: return@withContext null
            val info = JSONObject(body).optJSONObject("user_info") ?: return@withContext null

            // exp_date is null, empty or 0 for accounts without expiry; like the sign-in, values
            // below 10^11 are seconds, larger ones milliseconds.
            val ts = info.optString("exp_date").toLongOrNull() ?: 0L
            // E.g. 1700000000 is below 10^11, so it becomes 1700000000000 ms; a missing or
            // non-numeric value gives 0, which means no expiry.
            val expMs = if (ts < 100_000_000_000L) ts * 1000 else ts
            val status = info.optString("status")
            AccountInfo(
                username = info.optString("username", user),
                status = if (expMs > 0 && System.currentTimeMillis() > expMs && status.equals("Active", true)) "Expired" else status,
                expiryDate = if (expMs > 0) SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date(expMs)) else "Unlimited",
                maxConnections = info.optString("max_connections")
            )
        } catch (e: Exception) {
            // Bad URLs, network errors and malformed JSON all end here as null.
            Log.w(TAG, "getAccountInfo failed", e)
            null
        }
    }
}
