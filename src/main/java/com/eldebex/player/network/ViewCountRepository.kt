package com.eldebex.player.network

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await

/**
 * View counts shared by all users, one Firestore document per stream URL holding "url" and
 * "views".
 */
object ViewCountRepository {

    private const val TAG = "ViewCountRepository"
    private const val COLLECTION = "view_counts"
    private val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /**
     * MD5 gives 32 hex characters, and only the first 20 name the document.
     */
    private fun urlKey(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }.take(20)

    /** Only URLs that have a count appear in the map; any failure gives an empty map. */
    suspend fun getViews(urls: List<String>): Map<String, Long> = try {
        // One failed read cancels the other reads, and the whole call then returns an empty map.
        coroutineScope {
            // Duplicate URLs are read once.
            urls.distinct().map { url ->
                async { url to db.collection(COLLECTION).document(urlKey(url)).get().await().getLong("views") }
            }.awaitAll().mapNotNull { (url, views) -> views?.let { url to it } }.toMap()
        }
    } catch (e: Exception) {
        Log.w(TAG, "getViews failed", e)
        emptyMap()
    }

    suspend fun incrementView(url: String) {
        try {
            val doc = db.collection(COLLECTION).document(urlKey(url))
            // A missing document counts as 0, so the first view writes 1.
            val current = doc.get().await().getLong("views") ?: 0L
            // Merge keeps any other fields already on the document.
            doc.set(mapOf("url" to url, "views" to current + 1), SetOptions.merge()).await()
        } catch (e: Exception) {
            Log.w(TAG, "incrementView failed", e)
        }
    }
}
