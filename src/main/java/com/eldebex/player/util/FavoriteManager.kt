/*
 * Keeps favorite channel URLs as a string set in SharedPreferences and mirrors each add and each
 * effective remove to FirebaseSyncManager after the local write. loadAndMergeFavorites passes the
 * local favorites to the remote load and stores the merged set it gets back.
 */
package com.eldebex.player.util

import android.content.Context
import com.eldebex.player.FirebaseSyncManager

/**
 * Menyimpan daftar URL channel yang difavoritkan user.
 * Favorit bersifat GLOBAL (tidak dipisahkan per provider).
 * Disimpan ke SharedPreferences lokal dan disinkron lewat FirebaseSyncManager.
 */
object FavoriteManager {

    private const val PREF_NAME = "ZalogiFavs"
    private const val KEY_FAVS  = "fav_urls"

    fun isFavorite(context: Context, url: String): Boolean {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val favs  = prefs.getStringSet(KEY_FAVS, emptySet()) ?: emptySet()
        return favs.contains(url)
    }

    fun addFavorite(context: Context, url: String) {
        val prefs   = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified, so a HashSet copy is edited and
        // written back.
        val favs    = HashSet(prefs.getStringSet(KEY_FAVS, emptySet()) ?: emptySet())
        favs.add(url)
        prefs.edit().putStringSet(KEY_FAVS, favs).apply()
        // Sinkron ke Firebase
        FirebaseSyncManager.ensureInitWithContext(context)
        // Sync runs even when the URL was already a favorite.
        FirebaseSyncManager.syncAddFavorite(url)
    }

    fun removeFavorite(context: Context, url: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val favs  = HashSet(prefs.getStringSet(KEY_FAVS, emptySet()) ?: emptySet())
        // Removing an absent URL changes nothing and sends no sync.
        if (favs.remove(url)) {
            prefs.edit().putStringSet(KEY_FAVS, favs).apply()
            FirebaseSyncManager.ensureInitWithContext(context)
            FirebaseSyncManager.syncRemoveFavorite(url)
        }
    }

    fun getFavoriteUrls(context: Context): Set<String> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return prefs.getStringSet(KEY_FAVS, emptySet()) ?: emptySet()
    }

    /**
     * Merge remote favorit ke local.
     * onMerged dipanggil setelah merge selesai.
     */
    fun loadAndMergeFavorites(context: Context, onMerged: (Set<String>) -> Unit) {
        val local = getFavoriteUrls(context)
        FirebaseSyncManager.loadRemoteFavorites(local) { merged ->
            // Simpan hasil merge ke local
            if (merged != local && merged.isNotEmpty()) {
                // An empty merged set is never saved, so it cannot clear local favorites here, but
                // onMerged still receives it.
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putStringSet(KEY_FAVS, HashSet(merged)).apply()
            }
            // This is called whether or not anything was saved.
            onMerged(merged)
        }
    }
}
