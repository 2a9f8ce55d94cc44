/*
 * Mirrors watch history, favorites and resume positions to Firestore under a per-login document,
 * and merges them back with local data. init or ensureInitWithContext reads the saved login from
 * the XUI_LOGIN preferences and derives userId. Every public call first passes ensureReady, so
 * before a login exists, writes are skipped and loads hand back the local data unchanged. Reads
 * and writes run on a shared IO coroutine scope, with each item stored under
 * users/userId/collection/urlKey, and failures are only logged. History and position loads deliver
 * their result on the main thread.
 */
package com.eldebex.player

import android.content.Context
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.eldebex.player.model.Channel
import com.eldebex.player.network.PlaylistRepository
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * FirebaseSyncManager — sinkronisasi watchHistory + favorites
 * antar perangkat menggunakan Firestore.
 */
object FirebaseSyncManager {

    private const val TAG   = "FirebaseSyncManager"
    /**
     * A getter, so each access calls FirebaseFirestore.getInstance() rather than the object
     * holding its own reference.
     */
    private val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    /**
     * Shared scope for every background write and load; each launched block catches its own
     * exceptions, so callers never see a failure and get no handle to wait on.
     */
    private val scope       = CoroutineScope(Dispatchers.IO)
    /**
     * Stays empty until init finds a non-blank user; together with isEnabled it gates every public
     * call through ensureReady.
     */
    private var userId      = ""
    private var isEnabled   = false
    /**
     * Application context kept so ensureReady can retry init later, for example once a login has
     * been saved.
     */
    private var appContext: Context? = null

    /**
     * Reads user and dns from XUI_LOGIN. With a blank user it returns early and leaves userId and
     * isEnabled as they were, so a later call with a blank login does not disable an earlier one.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        val prefs = context.getSharedPreferences("XUI_LOGIN", Context.MODE_PRIVATE)
        val user  = prefs.getString("user", "") ?: ""
        val dns   = prefs.getString("dns", "") ?: ""
        if (user.isBlank()) return
        // The id is the first 24 of the 32 hex characters of the MD5 of "dns:user", so the same
        // login on the same server maps to the same Firestore document on every device.
        userId    = md5("$dns:$user").take(24)
        isEnabled = true
        Log.d(TAG, "Firebase sync enabled for userId=$userId user=$user")
    }

    /**
     * Stores the context even when init then returns early on a blank user, which lets ensureReady
     * retry later; init is re-run only while sync is not yet enabled.
     */
    fun ensureInitWithContext(context: Context) {
        if (appContext == null) appContext = context.applicationContext
        if (!isEnabled || userId.isBlank()) init(context)
    }

    /**
     * Returns true at once when already enabled, otherwise re-runs init from the stored context.
     * It is false when no context was ever given or the login is still blank.
     */
    private fun ensureReady(): Boolean {
        if (isEnabled && userId.isNotBlank()) return true
        val ctx = appContext ?: return false
        init(ctx)
        return isEnabled && userId.isNotBlank()
    }

    private fun md5(input: String): String {
        // toByteArray uses UTF-8, and each byte is formatted as two lowercase hex digits, so the
        // result is always 32 characters.
        val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Document id for one stream, the first 20 hex characters of its MD5. The history, favorites
     * and resume collections all use it, so one URL maps to the same id in each.
     */
    private fun urlKey(streamUrl: String): String = md5(streamUrl).take(20)

    // ═══════════════════════════════════════════════════════════════
    // WATCH HISTORY
    // ═══════════════════════════════════════════════════════════════

    fun syncAddHistory(ch: Channel) {
        // Returns before launching when not ready, so nothing is queued for a later login.
        if (!ensureReady()) return
        scope.launch {
            try {
                val doc = mapOf(
                    "name"              to ch.name,
                    "streamUrl"         to ch.streamUrl,
                    "thumbnail"         to ch.thumbnail,
                    "category"          to ch.category,
                    "cookie"            to ch.cookie,
                    "userAgent"         to ch.userAgent,
                    "referer"           to ch.referer,
                    "origin"            to ch.origin,
                    "licenseType"       to ch.licenseType,
                    "licenseKey"        to ch.licenseKey,
                    // Simpan subUrl & headers
                    "subUrl"            to ch.subUrl,
                    "httpCookie"        to ch.httpCookie,
                    "httpHeaderJson"    to ch.httpHeaderJson,
                    "streamHeadersJson" to ch.streamHeadersJson,
                    "updatedAt"         to System.currentTimeMillis()
                )
                // merge keeps any stored fields this map does not list; updatedAt is the field
                // loadAndMergeHistory orders by.
                db.collection("users").document(userId)
                    .collection("history").document(urlKey(ch.streamUrl))
                    .set(doc, SetOptions.merge()).await()
                Log.d(TAG, "syncAddHistory OK: ${ch.name}")
            } catch (e: Exception) { Log.w(TAG, "syncAddHistory failed", e) }
        }
    }

    fun syncRemoveHistory(streamUrl: String) {
        if (!ensureReady()) return
        scope.launch {
            try {
                db.collection("users").document(userId)
                    .collection("history").document(urlKey(streamUrl)).delete().await()
                Log.d(TAG, "syncRemoveHistory OK: $streamUrl")
            } catch (e: Exception) { Log.w(TAG, "syncRemoveHistory failed", e) }
        }
    }

    /**
     * Local entries win: they keep their order and come first. Remote entries with a new streamUrl
     * are appended, and remote entries already present only fill blank fields of the local copy.
     */
    fun loadAndMergeHistory(localHistory: List<Channel>, onMerged: (List<Channel>) -> Unit) {
        if (!ensureReady()) { onMerged(localHistory); return }
        scope.launch {
            try {
                // Only the 50 most recently updated remote entries are read.
                val snap = db.collection("users").document(userId)
                    .collection("history")
                    .orderBy("updatedAt", Query.Direction.DESCENDING)
                    .limit(50).get().await()

                // Documents without streamUrl are dropped; every other missing field becomes an
                // empty string.
                val remote = snap.documents.mapNotNull { doc ->
                    val url = doc.getString("streamUrl") ?: return@mapNotNull null
                    Channel(
                        name              = doc.getString("name") ?: "",
                        streamUrl         = url,
                        thumbnail         = doc.getString("thumbnail") ?: "",
                        category          = doc.getString("category") ?: "",
                        cookie            = doc.getString("cookie") ?: "",
                        userAgent         = doc.getString("userAgent") ?: "",
                        referer           = doc.getString("referer") ?: "",
                        origin            = doc.getString("origin") ?: "",
                        licenseType       = doc.getString("licenseType") ?: "",
                        licenseKey        = doc.getString("licenseKey") ?: "",
                        // Baca subUrl & headers dari Firestore
                        subUrl            = doc.getString("subUrl") ?: "",
                        httpCookie        = doc.getString("httpCookie") ?: "",
                        httpHeaderJson    = doc.getString("httpHeaderJson") ?: "",
                        streamHeadersJson = doc.getString("streamHeadersJson") ?: ""
                    )
                }

                // Lookup of the cached playlist by streamUrl, used to fill fields that the stored
                // copy left blank.
                val playlist = PlaylistRepository.cachedChannels.associateBy { it.streamUrl }
                val merged   = mutableListOf<Channel>()
                // seen.add returns false for a URL already added, so a URL repeated in
                // localHistory keeps only its first occurrence.
                val seen     = mutableSetOf<String>()

                // Tambahkan item lokal dulu
                for (ch in localHistory) { if (seen.add(ch.streamUrl)) merged.add(ch) }

                // associateBy keeps the last remote entry for each streamUrl but iterates in
                // first-seen order, which here is newest first.
                for ((url, ch) in remote.associateBy { it.streamUrl }) {
                    if (seen.add(url)) {
                        val fresh = playlist[url]
                        // Isi field yang kosong dari data playlist
                        val enriched = if (fresh != null) {
                            // Non-blank remote values are kept and the playlist fills only the
                            // blanks; name, category and cookie come from the remote copy alone.
                            ch.copy(
                                streamUrl         = fresh.streamUrl,
                                thumbnail         = ch.thumbnail.ifBlank { fresh.thumbnail },
                                httpCookie        = ch.httpCookie.ifBlank { fresh.httpCookie },
                                licenseType       = ch.licenseType.ifBlank { fresh.licenseType },
                                licenseKey        = ch.licenseKey.ifBlank { fresh.licenseKey },
                                userAgent         = ch.userAgent.ifBlank { fresh.userAgent },
                                referer           = ch.referer.ifBlank { fresh.referer },
                                origin            = ch.origin.ifBlank { fresh.origin },
                                subUrl            = ch.subUrl.ifBlank { fresh.subUrl },
                                httpHeaderJson    = ch.httpHeaderJson.ifBlank { fresh.httpHeaderJson },
                                streamHeadersJson = ch.streamHeadersJson.ifBlank { fresh.streamHeadersJson }
                            )
                        } else ch
                        merged.add(enriched)
                    } else {
                        // Sudah ada di lokal: lengkapi field kosong dari remote lalu playlist
                        val idx = merged.indexOfFirst { it.streamUrl == url }
                        if (idx >= 0) {
                            val local  = merged[idx]
                            val bestPl = playlist[url]
                            // Each header field takes the local value, then the remote one, then
                            // the playlist's. For example, a blank local referer with remote "r1"
                            // and playlist "r2" gives "r1". Thumbnail, subUrl and license fields
                            // of local entries are left unchanged.
                            merged[idx] = local.copy(
                                referer           = local.referer.ifBlank { ch.referer.ifBlank { bestPl?.referer ?: "" } },
                                origin            = local.origin.ifBlank { ch.origin.ifBlank { bestPl?.origin ?: "" } },
                                userAgent         = local.userAgent.ifBlank { ch.userAgent.ifBlank { bestPl?.userAgent ?: "" } },
                                httpHeaderJson    = local.httpHeaderJson.ifBlank { ch.httpHeaderJson.ifBlank { bestPl?.httpHeaderJson ?: "" } },
                                streamHeadersJson = local.streamHeadersJson.ifBlank { ch.streamHeadersJson.ifBlank { bestPl?.streamHeadersJson ?: "" } },
                                httpCookie        = local.httpCookie.ifBlank { ch.httpCookie.ifBlank { bestPl?.httpCookie ?: "" } }
                            )
                        }
                    }
                }

                // The cut to 50 happens after merging, so local entries take the room first: 40
                // local entries plus 50 new remote ones yield all 40 local and the first 10
                // remote.
                val result = merged.take(50)
                // The callback runs on the main thread; on failure the unchanged local list is
                // delivered instead.
                withContext(Dispatchers.Main) { onMerged(result) }
                Log.d(TAG, "loadAndMergeHistory: ${result.size} items")
            } catch (e: Exception) {
                Log.w(TAG, "loadAndMergeHistory failed, using local", e)
                withContext(Dispatchers.Main) { onMerged(localHistory) }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // FAVORITES
    // ═══════════════════════════════════════════════════════════════

    fun syncAddFavorite(streamUrl: String) {
        if (!ensureReady()) return
        scope.launch {
            try {
                // Only the URL and addedAt are stored, and loadRemoteFavorites reads back just
                // streamUrl.
                db.collection("users").document(userId)
                    .collection("favorites").document(urlKey(streamUrl))
                    .set(mapOf("streamUrl" to streamUrl, "addedAt" to System.currentTimeMillis()),
                        SetOptions.merge()).await()
                Log.d(TAG, "syncAddFavorite OK: $streamUrl")
            } catch (e: Exception) { Log.w(TAG, "syncAddFavorite failed", e) }
        }
    }

    fun syncRemoveFavorite(streamUrl: String) {
        if (!ensureReady()) return
        scope.launch {
            try {
                db.collection("users").document(userId)
                    .collection("favorites").document(urlKey(streamUrl)).delete().await()
                Log.d(TAG, "syncRemoveFavorite OK: $streamUrl")
            } catch (e: Exception) { Log.w(TAG, "syncRemoveFavorite failed", e) }
        }
    }

    /**
     * The result is the union of local and remote URLs, so a URL present on either side is kept.
     * Unlike the history and position loaders, onMerged is called from the IO scope without a
     * switch to the main thread.
     */
    fun loadRemoteFavorites(localSet: Set<String>, onMerged: (Set<String>) -> Unit) {
        if (!ensureReady()) { onMerged(localSet); return }
        scope.launch {
            try {
                // Reads the whole favorites collection, with no ordering or limit.
                val remote = db.collection("users").document(userId)
                    .collection("favorites").get().await()
                    .documents.mapNotNull { it.getString("streamUrl") }.toSet()
                val merged = localSet + remote
                Log.d(TAG, "loadRemoteFavorites local=${localSet.size} remote=${remote.size} merged=${merged.size}")
                onMerged(merged)
            } catch (e: Exception) {
                Log.w(TAG, "loadRemoteFavorites failed, using local", e)
                onMerged(localSet)
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // RESUME POSITION
    // ═══════════════════════════════════════════════════════════════

    fun syncSavePosition(streamUrl: String, positionMs: Long, durationMs: Long, title: String) {
        if (!ensureReady()) return
        // A zero or negative position is never written; a saved position is cleared only through
        // syncRemovePosition.
        if (positionMs <= 0L) return
        scope.launch {
            try {
                db.collection("users").document(userId)
                    .collection("resume").document(urlKey(streamUrl))
                    .set(mapOf(
                        "streamUrl"  to streamUrl,
                        "title"      to title,
                        "positionMs" to positionMs,
                        "durationMs" to durationMs,
                        "updatedAt"  to System.currentTimeMillis()
                    ), SetOptions.merge()).await()
                Log.d(TAG, "syncSavePosition OK: $title @ ${positionMs/1000}s")
            } catch (e: Exception) { Log.w(TAG, "syncSavePosition failed", e) }
        }
    }

    fun syncRemovePosition(streamUrl: String) {
        if (!ensureReady()) return
        scope.launch {
            try {
                db.collection("users").document(userId)
                    .collection("resume").document(urlKey(streamUrl)).delete().await()
                Log.d(TAG, "syncRemovePosition OK")
            } catch (e: Exception) { Log.w(TAG, "syncRemovePosition failed", e) }
        }
    }

    /**
     * Resolves to the larger of the local and stored positions: local 30000 and remote 95000 give
     * 95000. A missing document or field counts as 0, so the local value is then returned.
     */
    fun getRemotePosition(streamUrl: String, localPositionMs: Long, onResult: (Long) -> Unit) {
        if (!ensureReady()) { onResult(localPositionMs); return }
        scope.launch {
            try {
                val doc          = db.collection("users").document(userId)
                    .collection("resume").document(urlKey(streamUrl)).get().await()
                val remotePos    = doc.getLong("positionMs") ?: 0L
                val best         = maxOf(localPositionMs, remotePos)
                Log.d(TAG, "getRemotePosition local=${localPositionMs/1000}s remote=${remotePos/1000}s best=${best/1000}s")
                withContext(Dispatchers.Main) { onResult(best) }
            } catch (e: Exception) {
                Log.w(TAG, "getRemotePosition failed, using local", e)
                withContext(Dispatchers.Main) { onResult(localPositionMs) }
            }
        }
    }
}
