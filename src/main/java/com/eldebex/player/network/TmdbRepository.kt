/*
 * Looks titles up in the TMDB web API and flattens the result into display strings.
 * getDetailedInfo makes two requests through getJson on the IO dispatcher: a multi search for
 * media type and id, then a details call with credits appended. text and the image base URLs turn
 * null fields into empty strings and relative paths into full URLs. Any failure becomes null.
 */
package com.eldebex.player.network

import android.util.Log
import com.eldebex.player.NetworkClientProvider
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object TmdbRepository {

    private const val TAG = "TmdbRepository"
    private const val API_KEY = "TMDB_API_KEY_PLACEHOLDER"
    private const val BASE_URL = "https://api.themoviedb.org/3"
    private const val BACKDROP_BASE = "https://image.tmdb.org/t/p/w1280"
    private const val PROFILE_BASE = "https://image.tmdb.org/t/p/w185"

    data class CastMember(val name: String, val profileUrl: String)

    data class DetailedInfo(
        val overview: String,
        val rating: String,
        val releaseDate: String,
        val genres: String,
        val backdropUrl: String,
        val castList: List<CastMember>
    )

    /**
     * Looks the title up with multi search, takes the first movie or tv result and reads its
     * details with credits. Null when nothing matches or a request fails.
     */
    suspend fun getDetailedInfo(title: String): DetailedInfo? = withContext(Dispatchers.IO) {
        try {
            val query = URLEncoder.encode(title, "UTF-8")
            val results = getJson("$BASE_URL/search/multi?api_key=$API_KEY&query=$query")
                ?.optJSONArray("results") ?: return@withContext null
            // Person and other results are skipped, and the earliest movie or tv entry in the list
            // wins.
            val hit = (0 until results.length()).map { results.getJSONObject(it) }
                .firstOrNull { it.optString("media_type") == "movie" || it.optString("media_type") == "tv" }
                ?: return@withContext null
            val type = hit.getString("media_type")
            // The media type doubles as the path segment, so the call targets /movie/{id} or
            // /tv/{id}.
            val d = getJson("$BASE_URL/$type/${hit.getLong("id")}?api_key=$API_KEY&append_to_response=credits")
                ?: return@withContext null

            val genres = d.optJSONArray("genres")?.let { arr ->
                (0 until arr.length()).map { arr.getJSONObject(it).optString("name") }.joinToString(", ")
            } ?: ""
            // Only the first ten cast entries are kept, and a missing profile path leaves
            // profileUrl empty.
            val cast = d.optJSONObject("credits")?.optJSONArray("cast")?.let { arr ->
                (0 until minOf(arr.length(), 10)).map { i ->
                    val c = arr.getJSONObject(i)
                    CastMember(c.optString("name"), text(c, "profile_path").let { if (it.isEmpty()) "" else PROFILE_BASE + it })
                }
            } ?: emptyList()
            DetailedInfo(
                overview = text(d, "overview"),
                rating = String.format(Locale.US, "%.1f", d.optDouble("vote_average", 0.0)),
                releaseDate = text(d, "release_date").ifEmpty { text(d, "first_air_date") },
                genres = genres,
                backdropUrl = text(d, "backdrop_path").let { if (it.isEmpty()) "" else BACKDROP_BASE + it },
                castList = cast
            )
        } catch (e: Exception) {
            Log.w(TAG, "getDetailedInfo failed: $title", e)
            null
        }
    }

    // optString gives "null" for JSON null, so missing and null fields both read as "".
    private fun text(obj: JSONObject, key: String): String = if (obj.isNull(key)) "" else obj.optString(key)

    /**
     * Blocks the calling thread, so it relies on getDetailedInfo's IO context. A body that is not
     * JSON throws, which that caller catches.
     */
    private fun getJson(url: String): JSONObject? {
        val req = Request.Builder().url(url).build()
        return NetworkClientProvider.sharedUnsafeClient.newCall(req).execute().use { r ->
            if (r.isSuccessful) r.body?.string()?.let { JSONObject(it) } else null
        }
    }
}
