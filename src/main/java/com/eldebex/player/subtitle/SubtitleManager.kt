/*
 * Finds subtitles for a title on two HTTP services, caches result lists in Firestore and fetches
 * subtitle files. Both searches run through the one shared OkHttp client on the IO dispatcher and
 * map each service's JSON into SubtitleItem. searchSubtitles then sorts whatever runSubtitleSearch
 * returns with nested comparators. The cache stores each list as one JSON string under a key from
 * buildCacheKey, so itemToJson and itemFromJson must stay in step. OpenSubtitles downloads depend
 * on the shared token fields, which are checked before a link is resolved. ZIP payloads are
 * unpacked to their first subtitle entry.
 */
package com.eldebex.player.subtitle

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * SubtitleManager — cari subtitle di SubDL + OpenSubtitles, cache hasil di Firestore,
 * dan unduh file subtitle (lihat downloadSubtitle).
 */
object SubtitleManager {

    private const val TAG = "SubtitleManager"

    // Placeholders only: real keys are supplied at build time, never committed.
    const val OPENSUB_API_KEY  = "placeholder-opensub-key"
    const val OPENSUB_USERNAME = "placeholder-user"
    const val OPENSUB_PASSWORD = "placeholder-pass"
    const val SUBDL_API_KEY    = "placeholder-subdl-key"

    // OpenSubtitles tokens last 24 h; one older than 23 h is renewed before a download.
    private const val TOKEN_MAX_AGE_MS = 23 * 60 * 60 * 1000L

    /**
     * episodePackCount is 0 for a movie, 1 for one episode and 2 for a SubDL season pack. SubDL
     * items carry fileId 0 and rating 0.0. A new field must also go into itemToJson and
     * itemFromJson, or cached lists lose it.
     */
    data class SubtitleItem(
        val source: String,
        val language: String,
        val title: String,
        val movieTitle: String,
        val downloadUrl: String,
        val fileId: Int,
        val rating: Double,
        val episodePackCount: Int
    )

    /**
     * One client serves both searches and httpGetBytes: 10 s to connect, 15 s per read, with
     * redirects followed, including between http and https.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * downloadOpenSubtitle treats the token as fresh only while it is non-null and
     * opensubTokenTime, in epoch milliseconds, is less than 23 h old.
     */
    var opensubToken: String? = null
    var opensubTokenTime: Long = 0L
    // -1 = quota not known yet
    var opensubRemaining: Int = -1

    // ═══════════════════════════════════════════════════════════════
    // SEARCH
    // ═══════════════════════════════════════════════════════════════

    /** Entry point for the player: cache or both sources, ordered SubDL, Indonesian, title, rating. */
    suspend fun searchSubtitles(
        movieTitle: String,
        year: String,
        languages: List<String>,
        seasonNum: Int,
        episodeNum: Int
    ): List<SubtitleItem> {
        val cleanTitle = sanitizeTitle(movieTitle)
        // coroutineScope returns only after every coroutine started in it has finished, and an
        // exception from the search propagates out of searchSubtitles.
        val results = coroutineScope { runSubtitleSearch(seasonNum, episodeNum, movieTitle, year, languages) }
        return results.sortedWith(
            RatingDescending(
                TitleSimilarityDescending(
                    IndonesianLanguageFirst(
                        SubdlSourceFirst()
                    ), cleanTitle
                )
            )
        )
    }

    suspend fun searchSubDL(
        cleanTitle: String,
        year: String,
        languages: List<String>,
        seasonNum: Int,
        episodeNum: Int
    ): List<SubtitleItem> = withContext(Dispatchers.IO) {
        // Language codes are uppercased and comma-joined, e.g. ["id", "en"] becomes ID,EN; the
        // encoded variant sends the commas unescaped.
        val url = "https://api.subdl.com/api/v1/subtitles".toHttpUrl().newBuilder()
            .addQueryParameter("api_key", SUBDL_API_KEY)
            .addQueryParameter("film_name", cleanTitle)
            .addEncodedQueryParameter("languages", languages.joinToString(",") { it.uppercase() })
            .apply {
                if (year.isNotBlank()) addQueryParameter("year", year)
                // Season and episode parameters are sent only for a positive season; episodeNum
                // goes out as given, even when it is 0.
                if (seasonNum > 0) {
                    addQueryParameter("type", "tv")
                    addQueryParameter("season_number", seasonNum.toString())
                    addQueryParameter("episode_number", episodeNum.toString())
                }
            }
            .build()
        val req = Request.Builder().url(url)
            .addHeader("Accept", "application/json")
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            Log.d(TAG, "SubDL search HTTP ${resp.code}")
            // The body has already been read inside use, so the response is closed on every path.
            // A non-2xx status gives an empty list, while a blank or malformed 2xx body makes
            // JSONObject throw to the caller.
            if (!resp.isSuccessful) return@withContext emptyList()
            val json = JSONObject(body)
            if (!json.optBoolean("status", false)) {
                Log.d(TAG, "SubDL: status false (${json.optString("error")})")
                return@withContext emptyList()
            }
            // The movie name comes from the first results entry and falls back to cleanTitle when
            // that is absent or blank, so every item of one search shares it.
            val movieName = json.optJSONArray("results")?.optJSONObject(0)?.optString("name", "")
                ?.takeIf { it.isNotBlank() } ?: cleanTitle
            val subs = json.optJSONArray("subtitles") ?: JSONArray()
            (0 until subs.length()).map { i ->
                val s = subs.getJSONObject(i)
                SubtitleItem(
                    source           = "SubDL",
                    language         = s.optString("language", "").lowercase(),
                    title            = s.optString("release_name", ""),
                    movieTitle       = movieName,
                    downloadUrl      = "https://dl.subdl.com" + s.optString("url", ""),
                    fileId           = 0,
                    rating           = 0.0,
                    // 0 = movie, 1 = one episode; SubDL gives no pack size, so 2 just marks a season pack.
                    episodePackCount = when {
                        seasonNum <= 0 -> 0
                        s.optBoolean("full_season", false) -> 2
                        else -> 1
                    }
                )
            }
        }
    }

    suspend fun searchOpenSubtitles(
        cleanTitle: String,
        year: String,
        languages: List<String>,
        seasonNum: Int,
        episodeNum: Int
    ): List<SubtitleItem> = withContext(Dispatchers.IO) {
        // OpenSubtitles gets the codes lowercased, the reverse of SubDL, e.g. ID,EN becomes id,en;
        // the API key travels in a header, not the query.
        val url = "https://api.opensubtitles.com/api/v1/subtitles".toHttpUrl().newBuilder()
            .addQueryParameter("query", cleanTitle)
            .addEncodedQueryParameter("languages", languages.joinToString(",") { it.lowercase() })
            .apply {
                if (year.isNotBlank()) addQueryParameter("year", year)
                if (seasonNum > 0) {
                    addQueryParameter("season_number", seasonNum.toString())
                    addQueryParameter("episode_number", episodeNum.toString())
                }
            }
            .build()
        val req = Request.Builder().url(url)
            .addHeader("Api-Key", OPENSUB_API_KEY)
            .addHeader("Accept", "application/json")
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            Log.d(TAG, "OpenSub search HTTP ${resp.code}")
            if (!resp.isSuccessful) return@withContext emptyList()
            val data = JSONObject(body).optJSONArray("data") ?: JSONArray()
            val items = mutableListOf<SubtitleItem>()
            for (i in 0 until data.length()) {
                val attrs = data.getJSONObject(i).optJSONObject("attributes") ?: continue
                // Without a file id there is nothing the /download endpoint can fetch.
                val file = attrs.optJSONArray("files")?.optJSONObject(0) ?: continue
                // Only the first file's id is kept, 0 when file_id is missing. Every series result
                // counts as one episode, so OpenSubtitles never yields the pack value 2.
                items.add(SubtitleItem(
                    source           = "OpenSubtitles",
                    language         = attrs.optString("language", ""),
                    title            = attrs.optString("release", ""),
                    movieTitle       = attrs.optJSONObject("feature_details")?.optString("title", "") ?: "",
                    downloadUrl      = attrs.optString("url", ""),
                    fileId           = file.optInt("file_id", 0),
                    rating           = attrs.optDouble("ratings", 0.0),
                    episodePackCount = if (seasonNum > 0) 1 else 0
                ))
            }
            items
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // FIRESTORE CACHE
    // ═══════════════════════════════════════════════════════════════

    private val cacheCollection get() = FirebaseFirestore.getInstance().collection("subtitle_cache")

    /** Null when no cache document exists; read errors propagate to the caller. */
    suspend fun fetchFirebaseCache(cacheKey: String): List<SubtitleItem>? {
        val doc = cacheCollection.document(cacheKey).get().await()
        if (!doc.exists()) return null
        // A document without an items string is treated like a missing one and yields null; an
        // items value that is not a JSON array throws.
        val arr = JSONArray(doc.getString("items") ?: return null)
        return (0 until arr.length()).map { itemFromJson(arr.getJSONObject(it)) }
    }

    suspend fun saveFirebaseCache(cacheKey: String, cleanTitle: String, results: List<SubtitleItem>) {
        val arr = JSONArray()
        results.forEach { arr.put(itemToJson(it)) }
        // merge keeps fields this call does not write, while items is replaced as one whole
        // string; updatedAt is in epoch milliseconds, and failures reach the caller.
        cacheCollection.document(cacheKey).set(mapOf(
            "title"     to cleanTitle,
            "items"     to arr.toString(),
            "updatedAt" to System.currentTimeMillis()
        ), SetOptions.merge()).await()
        Log.d(TAG, "Firebase cache saved: $cacheKey (${results.size})")
    }

    private fun itemToJson(item: SubtitleItem) = JSONObject().apply {
        put("source", item.source)
        put("language", item.language)
        put("title", item.title)
        put("movieTitle", item.movieTitle)
        put("downloadUrl", item.downloadUrl)
        put("fileId", item.fileId)
        put("rating", item.rating)
        put("episodePackCount", item.episodePackCount)
    }

    /**
     * The defaults mirror the search mappers, so a cached entry lacking a key still loads, with 0
     * or an empty string.
     */
    private fun itemFromJson(o: JSONObject) = SubtitleItem(
        source           = o.optString("source", ""),
        language         = o.optString("language", ""),
        title            = o.optString("title", ""),
        movieTitle       = o.optString("movieTitle", ""),
        downloadUrl      = o.optString("downloadUrl", ""),
        fileId           = o.optInt("fileId", 0),
        rating           = o.optDouble("rating", 0.0),
        episodePackCount = o.optInt("episodePackCount", 0)
    )

    // ═══════════════════════════════════════════════════════════════
    // DOWNLOAD
    // ═══════════════════════════════════════════════════════════════

    /** Logs in first when the stored token is missing or older than 23 h. */
    suspend fun downloadOpenSubtitle(fileId: Int): ByteArray? = withContext(Dispatchers.IO) {
        // TOKEN_MAX_AGE_MS is 82,800,000 ms. A token obtained 22 h ago is reused; one obtained 23
        // h ago or more forces a login, and a failed login returns null without resolving a link.
        val fresh = opensubToken != null && System.currentTimeMillis() - opensubTokenTime < TOKEN_MAX_AGE_MS
        if (!fresh && !loginOpenSubtitles()) return@withContext null
        resolveDownloadLink(fileId)
    }

    /** Blocking GET; null on any failure or non-2xx status. */
    fun httpGetBytes(url: String, headers: Map<String, String>): ByteArray? {
        return try {
            val req = Request.Builder().url(url).apply {
                headers.forEach { (name, value) -> addHeader(name, value) }
            }.build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) { Log.w(TAG, "GET $url HTTP ${resp.code}"); return null }
                resp.body?.bytes()
            }
        } catch (e: Exception) { Log.e(TAG, "httpGetBytes error: ${e.message}"); null }
    }

    /**
     * Compares the first four bytes with the ZIP local file header signature; input shorter than
     * four bytes never counts as ZIP.
     */
    fun isZip(bytes: ByteArray): Boolean =
        bytes.size >= 4 && bytes[0] == 0x50.toByte() && bytes[1] == 0x4B.toByte() &&
            bytes[2] == 0x03.toByte() && bytes[3] == 0x04.toByte()

    /** Bytes of the first .srt/.ass/.vtt entry, or null when there is none. */
    fun extractFromZip(bytes: ByteArray): ByteArray? {
        return try {
            // Entries are read in archive order until nextEntry returns null.
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    val name = entry.name.lowercase()
                    // The test runs on the lowercased name, so upper-case extensions match too;
                    // directories are skipped.
                    if (!entry.isDirectory && (name.endsWith(".srt") || name.endsWith(".ass") || name.endsWith(".vtt"))) {
                        Log.d(TAG, "ZIP entry: ${entry.name}")
                        // readBytes reads only the current entry's data. Returning from inside the
                        // inline forEach leaves extractFromZip and closes the stream through use.
                        return zip.readBytes()
                    }
                }
                // Reached when no entry matched; a corrupt archive throws instead and ends in null
                // through the catch.
                null
            }
        } catch (e: Exception) { Log.e(TAG, "extractFromZip error: ${e.message}"); null }
    }

    fun guessExtension(url: String): String {
        // The query string is cut off first, so a path like /a.VTT?t=1 gives vtt; any other
        // ending, unknown ones included, falls back to srt.
        val path = url.lowercase().substringBefore('?')
        return when {
            path.endsWith(".ass") -> "ass"
            path.endsWith(".vtt") -> "vtt"
            else -> "srt"
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // TITLE HELPERS
    // ═══════════════════════════════════════════════════════════════

    private val bracketTag  = Regex("""\[[^\]]*\]""")
    /**
     * Matches whole words only, which is why sanitizeTitle turns underscores into spaces first: \b
     * finds no boundary inside 1080p_x264.
     */
    private val qualityTag  = Regex("""(?i)\b(2160p|1080p|720p|480p|4k|uhd|hdr|web-?dl|webrip|bluray|brrip|bdrip|hdrip|dvdrip|hdtv|hdcam|cam|x264|x265|h264|h265|hevc)\b""")
    private val seasonTag   = Regex("""(?i)\b(s\d{1,2}\s*e\d{1,3}|s\d{1,2}|season\s*\d+|episode\s*\d+|eps?\s*\d+)\b""")
    /**
     * Any run of characters other than letters, digits, apostrophes and ampersands becomes one
     * space, which also strips the parentheses around a year.
     */
    private val punctuation = Regex("""[^\p{L}\p{N}'&]+""")
    // A year that starts the title ("2012", "1917") is kept: it is the title itself.
    private val yearTag     = Regex("""(?<=.)\b(19|20)\d{2}\b""")
    private val spaces      = Regex("""\s+""")

    /** "Movie.Name (2023) [ID] 1080p S01E02" → "Movie Name". */
    fun sanitizeTitle(raw: String): String = raw
        .replace(bracketTag, " ")
        .replace('_', ' ')
        .replace(qualityTag, " ")
        .replace(seasonTag, " ")
        .replace(punctuation, " ")
        .trim()
        .replace(yearTag, " ")
        .replace(spaces, " ")
        .trim()

    fun buildCacheKey(cleanTitle: String, year: String, season: Int, episode: Int): String {
        // Each run of characters outside a-z0-9, non-ASCII letters included, becomes one
        // underscore, and edge underscores are trimmed. So Movie Name, 2023, 1, 2 gives
        // movie_name_2023_s1e2, and a movie with no year gives movie_name__s0e0.
        val slug = cleanTitle.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_')
        return "${slug}_${year}_s${season}e${episode}"
    }

    /** Share of words two titles have in common (0.0–1.0), after sanitizing both. */
    fun titleSimilarity(a: String, b: String): Double {
        val wa = sanitizeTitle(a).lowercase().split(' ').filter { it.isNotBlank() }.toSet()
        val wb = sanitizeTitle(b).lowercase().split(' ').filter { it.isNotBlank() }.toSet()
        // An empty side, e.g. a title made only of tags, scores 0.0 instead of dividing by zero.
        if (wa.isEmpty() || wb.isEmpty()) return 0.0
        // Shared words over all distinct words, e.g. Iron Meadow against Iron Meadow Returns gives
        // 2/3, about 0.67.
        return (wa intersect wb).size.toDouble() / (wa union wb).size
    }
}
