/*
 * Checks three utility objects under Robolectric: favourite merging and syncing against a
 * Firestore favorites collection, the per-type recent list, and view-count formatting. Before each
 * test an account is saved, FirebaseSyncManager is started and the remote favorites collection is
 * emptied, so the favourite test sees only what it writes. Remote writes are asynchronous, so the
 * test waits on the collection's contents rather than on the calls.
 */
package com.eldebex.player.util

import android.content.Context
import com.eldebex.player.FirebaseSyncManager
import com.eldebex.player.TestSupport
import com.eldebex.player.model.Channel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {
    private val ctx get() = TestSupport.context
    /**
     * The collection path is users/, then the first 24 hex digits of the MD5 of the server URL
     * with ":demo" appended, then /favorites.
     */
    private val favs get() = FirebaseFirestore.getInstance().collection("users/" + MessageDigest.getInstance("MD5")
        .digest("http://iptv-server.example:80:demo".toByteArray()).joinToString("") { "%02x".format(it) }.take(24) + "/favorites")
    /**
     * Gives the set of streamUrl values of the remote documents; documents without that field are
     * skipped.
     */
    private fun remote() = favs.get().result.documents.mapNotNull { it.getString("streamUrl") }.toSet()

    @Before fun setUp() {
        TestSupport.start()
        TestSupport.saveAccount()
        FirebaseSyncManager.init(ctx)
        favs.get().result.documents.forEach { favs.document(it.id).delete() }
    }

    @Test
    fun favouritesMergeRemoteIntoLocalAndSyncOnlyRealChanges() {
        // The local store starts with a and the remote one with b; the merge gives both the
        // callback and the local store their union.
        ctx.getSharedPreferences("ZalogiFavs", Context.MODE_PRIVATE).edit().putStringSet("fav_urls", setOf("http://a")).apply()
        favs.document("b").set(mapOf("streamUrl" to "http://b"), SetOptions.merge())
        var merged: Set<String>? = null
        FavoriteManager.loadAndMergeFavorites(ctx) { merged = it }
        TestSupport.waitUntil("merge") { merged != null }
        assertEquals(setOf("http://a", "http://b"), merged)
        assertEquals(setOf("http://a", "http://b"), FavoriteManager.getFavoriteUrls(ctx))

        FavoriteManager.addFavorite(ctx, "http://c")
        TestSupport.waitUntil("remote add") { "http://c" in remote() }
        // removing a URL that is not a local favourite leaves the remote one alone
        favs.document("d").set(mapOf("streamUrl" to "http://d"), SetOptions.merge())
        // d exists only remotely, so removing it locally leaves its remote document; removing c
        // deletes it remotely, giving b and d in the end.
        FavoriteManager.removeFavorite(ctx, "http://d")
        FavoriteManager.removeFavorite(ctx, "http://c")
        TestSupport.waitUntil("remote remove") { "http://c" !in remote() }
        assertEquals(setOf("http://b", "http://d"), remote())
        assertEquals(setOf("http://a", "http://b"), FavoriteManager.getFavoriteUrls(ctx))
    }

    @Test
    fun recentIsNewestFirstWithoutRepeatsCappedAt30PerType() {
        // 31 channels, one more than the cap, so the oldest, m1, is pushed out.
        val all = (1..31).map { Channel("m$it", "http://m/$it") }
        all.forEach { RecentManager.addRecent(ctx, "movies", it.streamUrl) }
        // The type is matched ignoring case, and re-adding m5 moves it to the front without a
        // second entry.
        RecentManager.addRecent(ctx, "MOVIES", "http://m/5")
        // The type "anything" ends up in the list that SERIES returns.
        RecentManager.addRecent(ctx, "anything", "http://m/1")
        val movies = RecentManager.getRecent(ctx, "MOVIES", all).map { it.name }
        assertEquals(listOf("m5", "m31", "m30"), movies.take(3))
        assertEquals(30, movies.size)
        assertTrue("m1" !in movies && movies.distinct().size == 30)
        assertEquals(listOf("m1"), RecentManager.getRecent(ctx, "SERIES", all.take(3)).map { it.name })
        // getRecent keeps only URLs found among the channels passed, so without m1 the series list
        // is empty.
        assertEquals(emptyList<Channel>(), RecentManager.getRecent(ctx, "SERIES", all.drop(1)))
    }

    @Test
    fun viewsUseDotThousandsSeparator() {
        // Thousands are split with dots, null gives 0, and formatWithIcon puts the eye icon and a
        // space before the number.
        assertEquals(listOf("7.692", "0", "1.234.567", "👁 156"), listOf(ViewFormatter.formatViews(7692), ViewFormatter.formatViews(null),
            ViewFormatter.formatViews(1234567), ViewFormatter.formatWithIcon(156)))
    }
}
