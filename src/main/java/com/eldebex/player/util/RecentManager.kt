/*
 * Keeps two most-recent-first URL lists, one for movies and one for series, as JSON arrays in
 * SharedPreferences, capped at 30 entries each, and maps them back to Channel objects from a given
 * list.
 */
package com.eldebex.player.util

import android.content.Context
import com.eldebex.player.model.Channel
import org.json.JSONArray

object RecentManager {
    private const val PREF_NAME       = "OgieRecentPrefs"
    private const val KEY_RECENT_MOVIES  = "recent_movies"
    private const val KEY_RECENT_SERIES  = "recent_series"
    private const val MAX_RECENT         = 30

    // type: "MOVIES" atau "SERIES"
    fun addRecent(context: Context, type: String, url: String) {
        val prefs   = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // Any type other than MOVIES, in any letter case, goes to the series list.
        val key     = if (type.uppercase() == "MOVIES") KEY_RECENT_MOVIES else KEY_RECENT_SERIES

        val currentJson = prefs.getString(key, "[]") ?: "[]"
        val urlList = mutableListOf<String>()
        // Unreadable JSON leaves the list empty, so the next save overwrites it.
        try {
            val arr = JSONArray(currentJson)
            for (i in 0 until arr.length()) urlList.add(arr.getString(i))
        } catch (e: Exception) { e.printStackTrace() }

        // Hapus jika sudah ada, lalu tambah ke paling atas
        urlList.remove(url)
        // A revisited URL moves to the front: adding b to [a, b, c] gives [b, a, c].
        urlList.add(0, url)
        // With 31 entries, the one at index 30, which is the oldest, is dropped.
        val limited = if (urlList.size > MAX_RECENT) urlList.subList(0, MAX_RECENT) else urlList

        val newArr = JSONArray()
        for (item in limited) newArr.put(item)
        prefs.edit().putString(key, newArr.toString()).apply()
    }

    fun getRecent(context: Context, type: String, allData: List<Channel>): List<Channel> {
        val prefs    = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val key      = if (type.uppercase() == "MOVIES") KEY_RECENT_MOVIES else KEY_RECENT_SERIES
        val jsonStr  = prefs.getString(key, "[]") ?: "[]"

        val savedUrls = mutableListOf<String>()
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) savedUrls.add(arr.getString(i))
        } catch (e: Exception) { e.printStackTrace() }

        // Pertahankan urutan (paling baru di atas)
        val result = mutableListOf<Channel>()
        for (url in savedUrls) {
            // Each saved URL takes the first channel with that streamUrl, and URLs absent from
            // allData are skipped.
            allData.find { it.streamUrl == url }?.let { result.add(it) }
        }
        return result
    }
}
