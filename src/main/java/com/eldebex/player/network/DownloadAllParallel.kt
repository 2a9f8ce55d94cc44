/*
 * Downloads the admin-listed playlists and, outside rescue mode, the account playlist, then merges
 * them into PlaylistRepository. The account check and the source-list fetch start together, and a
 * failed check stops everything early. Each playlist downloads in its own IO job, and a shared
 * counter drives progress. Results are merged by stream URL, then cached, saved and announced; an
 * empty merge or any exception returns false.
 */
package com.eldebex.player.network

import android.content.Context
import android.util.Log

import com.eldebex.player.model.Channel

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import org.json.JSONObject

suspend fun CoroutineScope.downloadAllParallel(
    rescueMode: Boolean,
    context: Context,
    dns: String,
    user: String,
    pass: String
): Boolean {
    try {
        PlaylistRepository.notifyProgress(10)

        // In rescue mode no account check runs, and the XUI playlist download below is skipped
        // too.
        val validationJob = if (!rescueMode) {
            async(Dispatchers.IO) {
                PlaylistRepository.validateAccountXui(dns, user, pass)
            }
        } else null

        val sourcesListJob = async(Dispatchers.IO) {
            PlaylistRepository.fetchAdminSources()
        }

        // The check is awaited before any playlist download starts, so a rejected account clears
        // the cache, cancels the pending source-list fetch and returns false without fetching
        // playlists.
        if (validationJob != null) {
            val isValid = validationJob.await()
            if (!isValid) {
                PlaylistRepository.clearCache(context)
                sourcesListJob.cancel()
                return false
            }
        }

        val sourcesArr = sourcesListJob.await()
        val sourcesList = mutableListOf<JSONObject>()
        // A null source list leaves sourcesList empty, so at most the XUI playlist is downloaded.
        if (sourcesArr != null) {
            for (i in 0 until sourcesArr.length()) {
                sourcesList.add(sourcesArr.getJSONObject(i))
            }
        }

        // The extra task is the XUI download; in rescue mode it never completes, so progress stops
        // below 95 before the final 100.
        val totalTasks = sourcesList.size + 1
        val completed = AtomicInteger(0)

        val externalJobs = sourcesList.map { sourceObj ->
            async(Dispatchers.IO) {
                val type = sourceObj.optString("type").lowercase()
                // A missing "type" key reads as an empty string, giving the cookie "TAG_EXT:" with
                // nothing after it.
                val tagType = when {
                    type.contains("movie") -> "MOVIE"
                    type.contains("series") -> "SERIES"
                    else -> type.uppercase()
                }
                // Turns JSON-escaped "\/" sequences left in the URL text back into plain slashes.
                val url = sourceObj.optString("url").replace("\\/", "/")
                
                val text = PlaylistRepository.fetchTextWithRetry(url)
                // Progress maps completions onto 10..95 with integer division: with 3 sources,
                // totalTasks is 4, so completions report 31, 52, 73 and 95 in whatever order the
                // jobs finish.
                val progress = 10 + (completed.incrementAndGet() * 85 / totalTasks)
                PlaylistRepository.notifyProgress(progress)

                // A null fetch contributes an empty list, so one failed source does not fail the
                // whole download.
                if (text != null) {
                    PlaylistLoader.parse(text).map { it.copy(cookie = "TAG_EXT:$tagType") }
                } else emptyList<Channel>()
            }
        }

        val xuiJob = if (!rescueMode) {
            async(Dispatchers.IO) {
                val xuiUrl = PlaylistRepository.buildXuiPlaylistUrl(dns, user, pass)
                val text = PlaylistRepository.fetchTextWithRetry(xuiUrl)
                val progress = 10 + (completed.incrementAndGet() * 85 / totalTasks)
                PlaylistRepository.notifyProgress(progress)

                if (text != null) {
                    PlaylistLoader.parse(text).map { channel ->
                        val isPPV = channel.category.contains("PPV", ignoreCase = true)
                        if (isPPV) channel.copy(cookie = "TAG_EXT:PPV") else channel
                    }
                } else emptyList<Channel>()
            }
        } else null

        val xuiChannels = xuiJob?.await() ?: emptyList()
        
        // DEDUPLICATION: a Map keeps each URL unique
        val uniqueChannelsMap = mutableMapOf<String, Channel>()
        
        // External sources (M3U) first
        val externalResults = externalJobs.awaitAll().flatten()
        for (c in externalResults) {
            if (c.streamUrl.isNotBlank()) {
                uniqueChannelsMap[c.streamUrl] = c
            }
        }
        
        // Then XUI (overwrites when the URL is the same)
        for (c in xuiChannels) {
            if (c.streamUrl.isNotBlank()) {
                uniqueChannelsMap[c.streamUrl] = c
            }
        }

        val finalData = uniqueChannelsMap.values.toList()
        
        // Returning here leaves the existing cachedChannels in place.
        if (finalData.isEmpty()) return false

        PlaylistRepository.cachedChannels = finalData
        // Saving reads the repository copy just set, so cachedChannels must be assigned first.
        PlaylistRepository.saveFast(context, PlaylistRepository.cachedChannels, PlaylistRepository.CACHE_FILE)
        PlaylistRepository.prepareInternalCache()
        PlaylistRepository.restoreHistory(context)
        PlaylistRepository.notifyDataChanged()
        PlaylistRepository.notifyProgress(100)

        return true
    } catch (e: Exception) {
        Log.e("OGIETV_REPO", "downloadAllParallel failed", e)
        return false
    }
}
