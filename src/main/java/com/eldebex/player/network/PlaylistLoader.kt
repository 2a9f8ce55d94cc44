/*
 * Turns M3U playlist text into Channel records and downloads that text over HTTP. parse keeps at
 * most one open channel: parseExtInf starts it, option lines replace it with copies carrying more
 * fields, and a URL line appends it to the result and closes it. fetch runs on the IO dispatcher
 * and reports every failure as null.
 */
package com.eldebex.player.network

import android.util.Log
import com.eldebex.player.NetworkClientProvider
import com.eldebex.player.model.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object PlaylistLoader {

    private const val TAG = "PlaylistLoader"
    private val ATTR_REGEX = Regex("([\\w-]+)=\"([^\"]*)\"")

    /**
     * Reads an M3U playlist. Each #EXTINF opens a channel, the option lines after it fill its
     * headers and licence, and the first plain line is its stream URL, which closes it.
     */
    fun parse(text: String): List<Channel> {
        val result = ArrayList<Channel>()
        // Reset to null after each URL line, so option lines between a stream URL and the next
        // #EXTINF are dropped.
        var current: Channel? = null
        for (raw in text.lineSequence()) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            // A second #EXTINF before any URL replaces the open channel, discarding it.
            if (line.startsWith("#EXTINF")) {
                current = parseExtInf(line)
                continue
            }
            // Lines before the first #EXTINF belong to no channel.
            val ch = current ?: continue
            current = when {
                // substringAfter takes the text after the first '=', so values may contain '='
                // themselves.
                line.startsWith("#EXTVLCOPT:http-user-agent=") -> ch.copy(userAgent = line.substringAfter('='))
                line.startsWith("#EXTVLCOPT:http-referrer=") -> ch.copy(referer = line.substringAfter('='))
                line.startsWith("#EXTVLCOPT:http-origin=") -> ch.copy(origin = line.substringAfter('='))
                line.startsWith("#EXTVLCOPT:sub-file=") -> ch.copy(subUrl = line.substringAfter('='))
                line.startsWith("#EXTHTTP:") -> {
                    val json = line.substringAfter(':')
                    // Malformed JSON yields an empty cookie, but the raw text is still stored.
                    val cookie = try { JSONObject(json).optString("cookie") } catch (e: Exception) { "" }
                    ch.copy(httpHeaderJson = json, httpCookie = cookie)
                }
                line.startsWith("#KODIPROP:inputstream.adaptive.license_type=") -> ch.copy(licenseType = line.substringAfter('='))
                line.startsWith("#KODIPROP:inputstream.adaptive.license_key=") -> ch.copy(licenseKey = line.substringAfter('='))
                line.startsWith("#KODIPROP:inputstream.adaptive.stream_headers=") ->
                    ch.copy(streamHeadersJson = headersToJson(line.substringAfter('=')))
                line.startsWith("#") -> ch
                else -> {
                    // Any other non-empty line is taken as the stream URL as it stands.
                    result.add(ch.copy(streamUrl = line))
                    null
                }
            }
        }
        return result
    }

    private fun parseExtInf(line: String): Channel {
        // The name follows the first comma outside quotes, so commas inside attributes or the name are kept.
        var inQuotes = false
        var nameStart = -1
        // Example: #EXTINF:-1 group-title="News, Live",BBC skips the quoted comma, giving name
        // "BBC" and category "News, Live".
        for (i in line.indices) {
            when (line[i]) {
                '"' -> inQuotes = !inQuotes
                ',' -> if (!inQuotes && nameStart < 0) nameStart = i + 1
            }
        }
        // Attributes are read only from the text before the name. Keys are lowercased, and a
        // repeated key keeps its last value. With no comma outside quotes, the whole line is
        // scanned and the name is empty.
        val attrs = ATTR_REGEX.findAll(if (nameStart > 0) line.substring(0, nameStart) else line)
            .associate { it.groupValues[1].lowercase() to it.groupValues[2] }
        return Channel(
            name = if (nameStart > 0) line.substring(nameStart).trim() else "",
            thumbnail = attrs["tvg-logo"] ?: "",
            category = attrs["group-title"] ?: ""
        )
    }

    // "A=b&C=d" becomes {"A":"b","C":"d"}
    private fun headersToJson(pairs: String): String {
        val json = JSONObject()
        for (pair in pairs.split('&')) {
            // Pairs without '=' are skipped, so "A=b&C" gives {"A":"b"}. A repeated key keeps the
            // last value.
            if (pair.contains('=')) json.put(pair.substringBefore('='), pair.substringAfter('='))
        }
        return json.toString()
    }

    /**
     * A non-success status, a missing body or any exception gives null, and exceptions are also
     * logged.
     */
    suspend fun fetch(url: String): String? = withContext(Dispatchers.IO) {
        try {
            val req = Request.Builder().url(url).build()
            NetworkClientProvider.sharedUnsafeClient.newCall(req).execute().use { r ->
                if (r.isSuccessful) r.body?.string() else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "fetch failed: $url", e)
            null
        }
    }
}
