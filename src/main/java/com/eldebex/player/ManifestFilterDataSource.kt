/*
 * Sits between ExoPlayer's loaders and an upstream DataSource and rewrites DASH manifests as they
 * load. open decides whether the resource is a manifest, either by a .mpd path or by finding an
 * MPD tag in its first 1024 bytes. A manifest is read fully, passed through processManifest and
 * served from the in-memory head stream. Any other resource has its sniffed bytes replayed from
 * head, after which read falls through to the upstream. head and isManifest hold per-open state
 * and are reset in close, so one instance can be opened again after closing.
 */
package com.eldebex.player

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Wraps an upstream DataSource. DASH manifests are read whole, reduced to the AdaptationSets whose
 * default_KID matches the current key id, scanned for a ServiceDescription latency profile, and then
 * served from memory. Everything else streams through unchanged.
 */
class ManifestFilterDataSource(
    private val upstream: DataSource,
    private val kidHexProvider: () -> String?,
    private val onLowLatencyProfileDetected: ((LiveLatencyProfile) -> Unit)?
) : DataSource {

    // Bytes served before (or, for a manifest, instead of) the upstream.
    private var head: ByteArrayInputStream? = null
    /**
     * Set by open once the resource counts as a manifest. read then ends the stream when head runs
     * dry instead of falling back to the upstream, whose bytes were all consumed while filtering.
     */
    private var isManifest = false

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        // The upstream is opened first so that both the sniff and the full read below pull from
        // the same open connection.
        val length = upstream.open(dataSpec)
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        // The path check ignores case, and a URI without a path counts as not a manifest, which
        // sends it to sniffing.
        isManifest = dataSpec.uri.path?.endsWith(".mpd", ignoreCase = true) == true
        if (!isManifest) {
            // Sniff the first bytes for an <MPD element.
            while (out.size() < SNIFF_BYTES) {
                // Asks only for the bytes still missing up to SNIFF_BYTES, so a long resource
                // stops at exactly 1024 bytes and a short one stops at end of input.
                val n = upstream.read(buf, 0, SNIFF_BYTES - out.size())
                if (n == C.RESULT_END_OF_INPUT) break
                out.write(buf, 0, n)
            }
            // A multibyte character cut at the 1024-byte boundary only decodes to a replacement
            // character, which does not hide an MPD tag earlier in the text.
            isManifest = MPD_TAG.containsMatchIn(String(out.toByteArray(), Charsets.UTF_8))
            if (!isManifest) {
                // Nothing is altered for non-manifests, so the sniffed bytes are replayed through
                // read and the upstream's own length is returned.
                head = ByteArrayInputStream(out.toByteArray())
                return length
            }
        }
        // Appends the rest of the manifest after any sniffed bytes already in out, so
        // processManifest sees the whole document.
        while (true) {
            val n = upstream.read(buf, 0, buf.size)
            if (n == C.RESULT_END_OF_INPUT) break
            out.write(buf, 0, n)
        }
        val bytes = processManifest(out.toByteArray())
        head = ByteArrayInputStream(bytes)
        // Reports the processed size rather than the upstream length, because filtering can shrink
        // the manifest and the length must match what read delivers.
        return bytes.size.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val h = head ?: return upstream.read(buffer, offset, length)
        val n = h.read(buffer, offset, length)
        // Zero-length requests return 0. A result of -1 from head means the buffered bytes are
        // used up.
        if (n > 0 || length == 0) return n
        if (isManifest) return C.RESULT_END_OF_INPUT
        // Dropping head sends every later read straight to the upstream.
        head = null
        return upstream.read(buffer, offset, length)
    }

    override fun getUri(): Uri? = upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() {
        head = null
        isManifest = false
        upstream.close()
    }

    private fun processManifest(bytes: ByteArray): ByteArray {
        val text = String(bytes, Charsets.UTF_8)
        parseLatencyProfile(text)?.let { onLowLatencyProfileDetected?.invoke(it) }
        // Dashes are removed and the text is lowercased, so a UUID-form key id compares equal to a
        // default_KID normalised the same way in filterAdaptationSets.
        val kid = kidHexProvider()?.replace("-", "")?.lowercase()
        if (kid.isNullOrEmpty()) return bytes
        // A null result keeps the original bytes, so a key id that matches nothing never leaves
        // the player with an emptied manifest.
        val filtered = filterAdaptationSets(text, kid) ?: return bytes
        return filtered.toByteArray(Charsets.UTF_8)
    }

    /** Drops AdaptationSets whose default_KID differs from kid; null when nothing would match. */
    private fun filterAdaptationSets(text: String, kid: String): String? {
        var matched = false
        var dropped = false
        val result = ADAPTATION_SET.replace(text) { m ->
            val kids = DEFAULT_KID.findAll(m.value).map { it.groupValues[2].replace("-", "").lowercase() }.toList()
            when {
                // AdaptationSets with no default_KID, such as clear audio or text, are always
                // kept.
                kids.isEmpty() -> m.value
                kid in kids -> { matched = true; m.value }
                else -> { dropped = true; "" }
            }
        }
        // Text is returned only when some set matched and some set was dropped. Example: sets with
        // KIDs a and b and key a keep a, drop b and return the text; KIDs b and c with key a
        // return null.
        return if (matched && dropped) result else null
    }

    private fun parseLatencyProfile(text: String): LiveLatencyProfile? {
        // Only the first ServiceDescription in the manifest is read.
        val service = SERVICE_DESCRIPTION.find(text)?.value ?: return null
        val latency = LATENCY.find(service)?.let { attributes(it.value) }
        val rate = PLAYBACK_RATE.find(service)?.let { attributes(it.value) }
        if (latency == null && rate == null) return null
        // Attributes that are missing or do not parse fall back to the unset constants. Offsets
        // are parsed as Double and then truncated, so target="3500.7" gives 3500.
        return LiveLatencyProfile(
            targetOffsetMs = latency?.get("target")?.toDoubleOrNull()?.toLong() ?: C.TIME_UNSET,
            minOffsetMs = latency?.get("min")?.toDoubleOrNull()?.toLong() ?: C.TIME_UNSET,
            maxOffsetMs = latency?.get("max")?.toDoubleOrNull()?.toLong() ?: C.TIME_UNSET,
            minPlaybackSpeed = rate?.get("min")?.toFloatOrNull() ?: C.RATE_UNSET,
            maxPlaybackSpeed = rate?.get("max")?.toFloatOrNull() ?: C.RATE_UNSET
        )
    }

    /**
     * The backreference in ATTRIBUTE makes each value end at the same quote character it started
     * with. If a name repeats, associate keeps the last value.
     */
    private fun attributes(tag: String): Map<String, String> =
        ATTRIBUTE.findAll(tag).associate { it.groupValues[1] to it.groupValues[3] }

    private companion object {
        const val SNIFF_BYTES = 1024
        /**
         * The optional prefix allows namespaced tags, and the following whitespace or '>' stops
         * longer names that only begin with MPD from matching.
         */
        val MPD_TAG = Regex("<(\\w+:)?MPD[\\s>]")
        /**
         * Matches either a self-closing AdaptationSet or one that runs to its closing tag. The
         * lazy body stops at the first closing tag, and DOT_MATCHES_ALL lets it span lines.
         */
        val ADAPTATION_SET = Regex(
            "<(\\w+:)?AdaptationSet\\b[^>]*?(/>|>.*?</(\\w+:)?AdaptationSet\\s*>)",
            RegexOption.DOT_MATCHES_ALL
        )
        val DEFAULT_KID = Regex("(\\w+:)?default_KID\\s*=\\s*[\"']([^\"']+)[\"']")
        val SERVICE_DESCRIPTION = Regex(
            "<(\\w+:)?ServiceDescription\\b.*?</(\\w+:)?ServiceDescription\\s*>",
            RegexOption.DOT_MATCHES_ALL
        )
        val LATENCY = Regex("<(\\w+:)?Latency\\b[^>]*>")
        val PLAYBACK_RATE = Regex("<(\\w+:)?PlaybackRate\\b[^>]*>")
        val ATTRIBUTE = Regex("([\\w:]+)\\s*=\\s*([\"'])(.*?)\\2")
    }
}
