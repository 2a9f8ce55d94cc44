/*
 * Keeps an in-memory channel playlist and a watch history, splits the playlist into live, PPV,
 * movie and series groups, saves both lists as binary files in the app cache directory, and
 * fetches admin and Xtream-style account data over HTTP. Startup runs restoreFromCache, which
 * reads the playlist through loadFast, then prepareInternalCache builds the group lists that
 * getByGroup serves, then restoreHistory fills missing request headers in history entries from the
 * playlist. History edits rewrite the history file through saveFast and pass the change to
 * FirebaseSyncManager. All state sits in the object's mutable fields with no locking, and listener
 * callbacks are posted to the main thread.
 */
package com.eldebex.player.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.eldebex.player.FirebaseSyncManager
import com.eldebex.player.model.Channel
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object PlaylistRepository {

    /**
     * Name of the playlist file inside context.cacheDir; restoreFromCache loads it and clearCache
     * deletes it.
     */
    internal const val CACHE_FILE = "playlist_fast_v3.dat"
    private const val HISTORY_FILE = "history_fast_v2.dat"
    /**
     * fetchAdminSources tries this export first and only falls back to the backup below when no
     * JSON object comes back.
     */
    private const val ADMIN_PANEL_URL = "https://panel-primary.example/APanel/admin/master_playlist_export.json"
    private const val ADMIN_PANEL_URL_BACKUP = "https://panel-backup.example/APanel/admin/master_playlist_export.json"

    private val SERIES_EPISODE_CHECK = Regex("", RegexOption.IGNORE_CASE)
    private val SERIES_CLEAN_REGEX = Regex("")
    /**
     * Strips one trailing part, season or episode marker, with an optional bracket, so "Show Title
     * (Season 2)" and "Show Title [Ep. 12]" both become "Show Title".
     */
    private val SERIES_PART_REGEX = Regex("(?i)\\s*[\\[\\(]?\\s*(part|bagian|vol|volume|season|ep|eps|episode|file|disc|disk|cd|dvd)\\s*\\.?\\s*\\d+\\s*[\\]\\)]?\\s*$", RegexOption.IGNORE_CASE)

    /**
     * These group lists and seriesMap are derived views rebuilt by prepareInternalCache; they stay
     * stale until it runs after cachedChannels changes.
     */
    private var liveCache: List<Channel> = emptyList()
    private var ppvCache: List<Channel> = emptyList()
    private var movieCache: List<Channel> = emptyList()
    private var seriesCache: List<Channel> = emptyList()
    /**
     * Cleaned series title mapped to its episodes in playlist order; getEpisodesForSeries reads
     * it.
     */
    private var seriesMap: Map<String, List<Channel>> = emptyMap()
    /**
     * Assigning this does not regroup anything; prepareInternalCache must be called afterwards.
     */
    var cachedChannels: List<Channel> = emptyList()
    /**
     * Newest entry first; addToHistory caps it at 50 entries, while replaceHistory stores whatever
     * it is given.
     */
    private var historyCache: MutableList<Channel> = mutableListOf()
    /**
     * Holds a single listener; setListener replaces any earlier one.
     */
    internal var updateListener: OnPlaylistUpdatedListener? = null

    interface OnPlaylistUpdatedListener {
        fun onPlaylistUpdated()
        fun onLoadingProgress(percent: Int)
    }

    fun setListener(listener: OnPlaylistUpdatedListener) {
        updateListener = listener
    }

    /**
     * A new Main-dispatcher scope is made per call, and the listener is read only when the
     * coroutine runs, so whichever listener is set at that moment gets the callback.
     */
    internal fun notifyDataChanged() {
        CoroutineScope(Dispatchers.Main).launch {
            updateListener?.onPlaylistUpdated()
        }
    }

    /**
     * Posted to the main looper so UI code can handle progress from any thread.
     */
    internal fun notifyProgress(percent: Int) {
        Handler(Looper.getMainLooper()).post {
            updateListener?.onLoadingProgress(percent)
        }
    }

    /**
     * With an empty playlist every group is reset and nothing else is computed.
     */
    internal fun prepareInternalCache() {
        if (cachedChannels.isEmpty()) {
            liveCache = emptyList(); ppvCache = emptyList(); movieCache = emptyList(); seriesCache = emptyList(); seriesMap = emptyMap()
            return
        }

        // The capacity is capped at 10000 so a huge playlist does not preallocate everything; the
        // list still grows past that if needed.
        val tempLive = ArrayList<Channel>(min(cachedChannels.size, 10000))
        val tempPpv = ArrayList<Channel>(64)
        // LinkedHashMap keeps categories and titles in first-seen order, which the movie
        // flattening and card grouping below rely on.
        val tempMovies = LinkedHashMap<String, MutableList<Channel>>(512)
        val tempSeries = LinkedHashMap<String, MutableList<Channel>>(512)

        // Each channel lands in exactly one group, and the first matching branch wins.
        for (ch in cachedChannels) {
            if (ch.cookie == "" || ch.category.contains("", true)) {
                tempPpv.add(ch)
            } else if (isSeries(ch)) {
                val seriesTitle = cleanSeriesName(ch.name)
                tempSeries.getOrPut(seriesTitle) { mutableListOf() }.add(ch)
            } else if (isMovie(ch)) {
                tempMovies.getOrPut(ch.category) { mutableListOf() }.add(ch)
            } else {
                tempLive.add(ch)
            }
        }

        liveCache = tempLive
        ppvCache = tempPpv
        seriesMap = tempSeries
        // Categories keep first-seen order, but each category's movies are reversed; categories
        // A=[a1,a2] and B=[b1] give [a2,a1,b1].
        movieCache = tempMovies.values.flatMap { it.reversed() }

        // For each cleaned title, the highest playlist index of any of its episodes, used below as
        // a recency score.
        val seriesLastIdx = HashMap<String, Int>(tempSeries.size * 2)
        val categoryLastIdx = HashMap<String, Int>(64)

        // Indexes rise through the loop, so each title ends up with the index of its last episode.
        for ((i, ch) in cachedChannels.withIndex()) {
            if (isSeries(ch)) {
                val key = cleanSeriesName(ch.name)
                if (i > (seriesLastIdx[key] ?: -1)) seriesLastIdx[key] = i
            }
        }

        // Each category scores as the highest last-index among series whose first episode is in
        // it; series X last at 40 and Y last at 90, both in Drama, give Drama 90.
        tempSeries.forEach { (title, episodes) ->
            episodes.firstOrNull()?.category?.let { cat ->
                val last = seriesLastIdx[title] ?: 0
                if (last > (categoryLastIdx[cat] ?: -1)) categoryLastIdx[cat] = last
            }
        }

        // Builds one card per series from a copy of its last episode, renamed to the cleaned title
        // and tagged as a series, grouped by that episode's category.
        val cardsByCat = LinkedHashMap<String, MutableList<Channel>>(64)
        tempSeries.forEach { (title, episodes) ->
            episodes.lastOrNull()?.copy(name = title, cookie = "TAG_EXT:SERIES")?.let { card ->
                cardsByCat.getOrPut(card.category) { mutableListOf() }.add(card)
            }
        }

        // Categories are sorted by score, highest first, then cards inside each by their title's
        // last index; with Drama 90 and Comedy 50, Drama comes first and Y(90) precedes X(40). The
        // lookup by it.name works because each card's name was set to the cleaned title.
        seriesCache = cardsByCat.entries
            .sortedByDescending { categoryLastIdx[it.key] }
            .flatMap { entry -> entry.value.sortedByDescending { seriesLastIdx[it.name] } }
    }

    /**
     * The name is cleaned the same way the map keys were built, so a card title or a raw episode
     * name both resolve; titles are scanned in order, compared case-insensitively, the first match
     * wins, and an empty list comes back when none match.
     */
    fun getEpisodesForSeries(seriesName: String, category: String): List<Channel> {
        val targetKey = cleanSeriesName(seriesName).lowercase(Locale.ROOT)
        return seriesMap.entries.firstOrNull { it.key.lowercase(Locale.ROOT) == targetKey }?.value ?: emptyList()
    }

    /**
     * Returns the first movie in playlist order whose name matches, ignoring case.
     */
    fun findMovieByName(name: String): Channel? = cachedChannels.firstOrNull { isMovie(it) && it.name.equals(name, true) }

    /**
     * Maps a history entry back to a current playlist entry: an exact stream URL match wins,
     * otherwise a case-insensitive name match within the kind picked from the category.
     */
    fun findFreshChannel(historyChannel: Channel): Channel? {
        val byUrl = cachedChannels.firstOrNull { it.streamUrl == historyChannel.streamUrl }
        if (byUrl != null) return byUrl
        val cat = historyChannel.category.uppercase(Locale.ROOT)
        return when {
            // sanitizeCategory stores history series and movies under SERIES and MOVIES, which is
            // why those two names are checked here.
            cat == "SERIES" -> cachedChannels.firstOrNull { isSeries(it) && it.name.equals(historyChannel.name, true) }
            cat == "MOVIES" || isVodFile(historyChannel) -> cachedChannels.firstOrNull { isMovie(it) && it.name.equals(historyChannel.name, true) }
            else -> cachedChannels.firstOrNull { it.name.equals(historyChannel.name, true) && it.category.uppercase(Locale.ROOT) == cat }
        }
    }

    /**
     * If the part pattern removes the whole name, the trimmed raw name is returned instead;
     * "Season 1" alone comes back unchanged.
     */
    fun cleanSeriesName(rawName: String): String {
        var name = rawName.replace(SERIES_CLEAN_REGEX, "").trim()
        name = name.replace(SERIES_PART_REGEX, "").trim()
        name = name.trimEnd(*charArrayOf())
        return if (name.isBlank()) rawName.trim() else name
    }

    /**
     * True for a channel already tagged as a series, or for a VOD file whose name passes
     * SERIES_EPISODE_CHECK.
     */
    private fun isSeries(ch: Channel): Boolean = ch.cookie == "TAG_EXT:SERIES" || (isVodFile(ch) && SERIES_EPISODE_CHECK.containsMatchIn(ch.name))

    /**
     * When the cookie branch applies the URL is not looked at; otherwise the lowercased stream URL
     * is searched for container extensions such as .mkv or .avi.
     */
    private fun isVodFile(ch: Channel): Boolean {
        return if (ch.cookie.startsWith("")) ch.cookie != "" && ch.cookie != ""
        else ch.streamUrl.lowercase(Locale.ROOT).let { "" in it || ".mkv" in it || ".avi" in it }
    }

    /**
     * A VOD file counts as a movie only when it is not classed as a series.
     */
    private fun isMovie(ch: Channel): Boolean = isVodFile(ch) && !isSeries(ch)

    /**
     * Does nothing when a playlist is already in memory. History is restored after grouping
     * because restoreHistory enriches entries from cachedChannels. No listener is notified here.
     */
    fun restoreFromCache(context: Context) {
        if (cachedChannels.isEmpty()) {
            val loaded = loadFast(context, CACHE_FILE)
            if (loaded != null) { cachedChannels = loaded; prepareInternalCache(); restoreHistory(context) }
        }
    }

    /**
     * The type is matched ignoring case, and an unknown type returns the whole playlist. HISTORY
     * returns the live historyCache list itself, while getHistory returns a copy.
     */
    fun getByGroup(type: String): List<Channel> = when (type.uppercase(Locale.ROOT)) {
        "LIVE TV" -> liveCache
        "PPV" -> ppvCache
        "MOVIES" -> movieCache
        "SERIES" -> seriesCache
        "HISTORY" -> historyCache
        else -> cachedChannels
    }

    /**
     * Drops older entries with the same name or URL, puts a sanitized copy at the front and trims
     * to 50, so a 51st distinct entry pushes out the oldest. The sync call receives the
     * unsanitized channel.
     */
    fun addToHistory(context: Context, ch: Channel) {
        historyCache.removeAll { it.name == ch.name || it.streamUrl == ch.streamUrl }
        historyCache.add(0, sanitizeCategory(ch))
        if (historyCache.size > 50) historyCache.removeAt(historyCache.lastIndex)
        saveFast(context, historyCache, HISTORY_FILE)
        FirebaseSyncManager.syncAddHistory(ch)
    }

    fun getHistory(): List<Channel> = historyCache.toList()

    /**
     * Sanitizes and saves the given list but neither trims it to 50 nor notifies
     * FirebaseSyncManager.
     */
    fun replaceHistory(context: Context, merged: List<Channel>) {
        historyCache = merged.map { sanitizeCategory(it) }.toMutableList()
        saveFast(context, historyCache, HISTORY_FILE)
    }

    fun removeFromHistory(context: Context, url: String) {
        // The file is rewritten and the removal synced only when some entry actually matched the
        // URL.
        if (historyCache.removeAll { it.streamUrl == url }) {
            saveFast(context, historyCache, HISTORY_FILE)
            FirebaseSyncManager.syncRemoveHistory(url)
        }
    }

    /**
     * With no saved file, historyCache is left untouched.
     */
    internal fun restoreHistory(context: Context) {
        val saved = loadFast(context, HISTORY_FILE)
        if (saved != null) {
            val playlistMap = cachedChannels.associateBy { it.streamUrl }
            historyCache = saved.map { ch ->
                val src = if (ch.httpCookie.isBlank() && ch.httpHeaderJson.isBlank() && ch.streamHeadersJson.isBlank()) playlistMap[ch.streamUrl] else null
                // httpCookie and both header JSON fields are taken from the playlist outright,
                // while the other fields are filled only where the history value is blank.
                val enriched = if (src != null) ch.copy(
                    httpCookie = src.httpCookie, licenseType = ch.licenseType.ifBlank { src.licenseType },
                    licenseKey = ch.licenseKey.ifBlank { src.licenseKey }, userAgent = ch.userAgent.ifBlank { src.userAgent },
                    referer = ch.referer.ifBlank { src.referer }, origin = ch.origin.ifBlank { src.origin },
                    subUrl = ch.subUrl.ifBlank { src.subUrl }, httpHeaderJson = src.httpHeaderJson,
                    streamHeadersJson = src.streamHeadersJson
                ) else ch
                sanitizeCategory(enriched)
            }.toMutableList()
        }
    }

    /**
     * Series are checked before VOD files because a series episode is also a VOD file.
     */
    private fun sanitizeCategory(ch: Channel): Channel {
        return if (isSeries(ch)) ch.copy(category = "SERIES", cookie = "TAG_EXT:SERIES")
        else if (isVodFile(ch)) ch.copy(category = "MOVIES", cookie = "TAG_EXT:MOVIE")
        else ch
    }

    // ================================================================
    // XUI ENGINE
    // ================================================================

    suspend fun validateAccountXui(dns: String, user: String, pass: String): Boolean {
        // Returns false only when the JSON has user_info and its status is not "Active" (ignoring
        // case), or user_info is not an object. An empty or non-JSON body, a missing user_info or
        // any exception all return true.
        return try {
            val resp = fetchTextWithRetry(buildPlayerApiUrl(dns, user, pass), 2)
            if (resp.isNullOrBlank()) return true
            val json = safeJsonObject(resp) ?: run {
                Log.w("", "validateAccountXui got non-JSON response: ${resp.trim().take(120)}")
                return true
            }
            if (json.has("user_info")) json.optJSONObject("user_info")?.optString("status")
                ?.equals("Active", true) ?: false
            else true
        } catch (e: Exception) {
            Log.w("", "validateAccountXui failed", e)
            true
        }
    }

    /**
     * Returns the "sources" array, or null when neither URL gives a JSON object or the key is
     * absent.
     */
    internal suspend fun fetchAdminSources(): JSONArray? {
        var raw = fetchTextWithRetry(ADMIN_PANEL_URL, 2)
        var json = safeJsonObject(raw)
        if (json == null) {
            Log.w("", "Primary admin URL failed (raw=${raw?.trim()?.take(80) ?: "null"}), trying backup...")
            raw = fetchTextWithRetry(ADMIN_PANEL_URL_BACKUP, 2)
            json = safeJsonObject(raw)
        }
        if (json == null) {
            if (raw != null && raw.isNotBlank()) Log.w("", "Admin source response is not JSON: ${raw.trim().take(160)}")
            return null
        }
        return json.optJSONArray("sources")
    }

    /** Parse body hanya jika tampak seperti JSON (bukan halaman HTML error, body kosong, dll). */
    private fun safeJsonObject(raw: String?): JSONObject? {
        // Only an object is accepted: a body starting with "[" passes looksLikeJson, but the
        // JSONObject constructor throws, which is logged and yields null.
        if (raw.isNullOrBlank()) return null
        val trimmed = raw.trim().trimStart(*charArrayOf())
        if (!looksLikeJson(trimmed)) return null
        return try {
            JSONObject(trimmed)
        } catch (e: Exception) {
            Log.w("", "Invalid JSON body: ${trimmed.take(160)}", e)
            null
        }
    }

    private fun looksLikeJson(text: String): Boolean {
        if (text.isBlank()) return false
        val t = text.trimStart(*charArrayOf())
        // HTML error pages are rejected here without being parsed.
        if (t.startsWith("<")) return false
        return t.startsWith("{") || t.startsWith("[")
    }

    /**
     * Returns the first non-blank body. Between tries it waits (attempt+1)×700 ms, so attempts=2
     * gives fetch, 700 ms wait, fetch, with no wait after the last try. If every try fails, the
     * last null or blank result is returned.
     */
    internal suspend fun fetchTextWithRetry(url: String, attempts: Int = 2): String? {
        var lastError: String? = null
        repeat(attempts) { attempt ->
            val result = PlaylistLoader.fetch(url)
            // This return leaves the whole function from inside the inline repeat lambda.
            if (result?.trim()?.isNotEmpty() == true) return result
            lastError = result
            if (attempt < attempts - 1) delay((attempt + 1) * 700L)
        }
        return lastError
    }

    internal fun buildPlayerApiUrl(dns: String, user: String, pass: String): String {
        val clean = if (dns.endsWith("/")) dns.dropLast(1) else dns
        return "${if (!clean.startsWith("http")) "http://$clean" else clean}/player_api.php?username=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}"
    }

    /**
     * Same host handling and encoding as buildPlayerApiUrl, but it points at get.php with fixed
     * m3u_plus and mpegts parameters.
     */
    internal fun buildXuiPlaylistUrl(dns: String, user: String, pass: String): String {
        val clean = if (dns.endsWith("/")) dns.dropLast(1) else dns
        return "${if (!clean.startsWith("http")) "http://$clean" else clean}/get.php?username=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}&type=m3u_plus&output=mpegts"
    }

    // ================================================================
    // STORAGE (Fast Binary I/O)
    // ================================================================

    internal fun saveFast(context: Context, data: List<Channel>, fileName: String) {
        // Writing to a .tmp file and renaming it afterwards leaves the previous file intact when a
        // write fails.
        val tmpFile = File(context.cacheDir, "$fileName.tmp")
        val destFile = File(context.cacheDir, fileName)
        try {
            // Layout: an int count, then per channel 14 writeUTF strings and one long;
            // readBinaryChannels must read them in exactly this order.
            DataOutputStream(BufferedOutputStream(FileOutputStream(tmpFile))).use { fos ->
                fos.writeInt(data.size)
                for (ch in data) {
                    // writeUTF throws for a string above 65535 encoded bytes; the catch below then
                    // deletes the temp file and keeps the old one.
                    fos.writeUTF(ch.name); fos.writeUTF(ch.streamUrl); fos.writeUTF(ch.thumbnail)
                    fos.writeUTF(ch.category); fos.writeUTF(ch.cookie); fos.writeUTF(ch.licenseType)
                    fos.writeUTF(ch.licenseKey); fos.writeUTF(ch.userAgent); fos.writeUTF(ch.referer)
                    fos.writeUTF(ch.origin); fos.writeUTF(ch.subUrl); fos.writeUTF(ch.httpCookie)
                    fos.writeUTF(ch.httpHeaderJson); fos.writeUTF(ch.streamHeadersJson)
                    fos.writeLong(ch.viewsCount)
                }
            }
            if (destFile.exists()) destFile.delete()
            tmpFile.renameTo(destFile)
        } catch (e: Exception) {
            Log.w("", "saveFast failed", e)
            try { tmpFile.delete() } catch (_: Exception) {}
        }
    }

    /**
     * Returns null when the file is missing; any read error falls back to the legacy layout.
     */
    internal fun loadFast(context: Context, fileName: String): List<Channel>? {
        val file = File(context.cacheDir, fileName)
        if (!file.exists()) return null
        return try {
            DataInputStream(BufferedInputStream(FileInputStream(file))).use { fis -> readBinaryChannels(fis) }
        } catch (e: Exception) {
            Log.w("", "loadFast binary failed, trying legacy", e)
            loadFastLegacy(context, fileName)
        }
    }

    /**
     * Field order mirrors saveFast; the last four fields fall back to defaults when reading them
     * throws.
     */
    private fun readBinaryChannels(input: DataInputStream): ArrayList<Channel> {
        val size = input.readInt()
        val list = ArrayList<Channel>(size)
        for (i in 0 until size) {
            list.add(Channel(
                name = input.readUTF(),
                streamUrl = input.readUTF(),
                thumbnail = input.readUTF(),
                category = input.readUTF(),
                cookie = input.readUTF(),
                licenseType = input.readUTF(),
                licenseKey = input.readUTF(),
                userAgent = input.readUTF(),
                referer = input.readUTF(),
                origin = input.readUTF(),
                subUrl = input.readUTF(),
                httpCookie = try { input.readUTF() } catch (_: Exception) { "" },
                httpHeaderJson = try { input.readUTF() } catch (_: Exception) { "" },
                streamHeadersJson = try { input.readUTF() } catch (_: Exception) { "" },
                viewsCount = try { input.readLong() } catch (_: Exception) { 0L }
            ))
        }
        return list
    }

    /**
     * The legacy layout stores httpCookie right after cookie. On success the file is rewritten in
     * the current layout, so later loads take the fast path; an empty list is not rewritten.
     */
    private fun loadFastLegacy(context: Context, fileName: String): List<Channel>? {
        val file = File(context.cacheDir, fileName)
        if (!file.exists()) return null
        return try {
            val fis = DataInputStream(BufferedInputStream(FileInputStream(file)))
            val size = fis.readInt()
            val list = ArrayList<Channel>(size)
            for (i in 0 until size) {
                list.add(Channel(
                    name = fis.readUTF(),
                    streamUrl = fis.readUTF(),
                    thumbnail = fis.readUTF(),
                    category = fis.readUTF(),
                    cookie = fis.readUTF(),
                    httpCookie = fis.readUTF(),
                    licenseType = fis.readUTF(),
                    licenseKey = fis.readUTF(),
                    userAgent = fis.readUTF(),
                    referer = fis.readUTF(),
                    origin = fis.readUTF(),
                    subUrl = try { fis.readUTF() } catch (_: Exception) { "" },
                    httpHeaderJson = try { fis.readUTF() } catch (_: Exception) { "" },
                    streamHeadersJson = try { fis.readUTF() } catch (_: Exception) { "" },
                    viewsCount = try { fis.readLong() } catch (_: Exception) { 0L }
                ))
            }
            fis.close()
            if (list.isNotEmpty()) saveFast(context, list, fileName)
            list
        } catch (e: Exception) {
            Log.w("", "loadFastLegacy failed", e)
            null
        }
    }

    /** Hapus file cache playlist utama. */
    fun clearCache(context: Context) {
        // Only the file and cachedChannels are cleared; the group lists and history keep their
        // contents until prepareInternalCache or a history call replaces them.
        File(context.cacheDir, CACHE_FILE).delete()
        cachedChannels = emptyList()
    }
}
