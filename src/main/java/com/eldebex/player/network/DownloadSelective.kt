/*
 * Downloads the channels of one content type. Admin sources are kept when their "type" field
 * matches the selection. Each kept source gets its own IO coroutine, and LIVE TV outside rescue
 * mode adds one Xui job. All jobs share a progress counter and a fixed total, and their lists are
 * joined in job order.
 */
package com.eldebex.player.network

import com.eldebex.player.model.Channel

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

import org.json.JSONObject

suspend fun downloadSelective(type: String,rescueMode:Boolean,dns:String,user:String,pass:String): List<Channel> = coroutineScope {
        val eps=PlaylistRepository.fetchAdminSources()

        val list = mutableListOf<JSONObject>()
        if (eps != null) {
            for (i in 0 until eps.length()) {
                val obj = eps.getJSONObject(i)
                // Locale.ROOT keeps the lowercasing the same on every device locale.
                val targetType = obj.optString("type").lowercase(Locale.ROOT)

                // Logic: exact match between the user's selection and the JSON 'type' field
                val match = when (type) {
                    "MOVIES" -> targetType == "movies"
                    "SERIES"  -> targetType == "series"
                    "PPV"      -> targetType == "ppv"
                    "LIVE TV"    -> targetType == "live_tv"
                    else       -> false
                }

                if (match) list.add(obj)
            }
        }


        // For example, LIVE TV outside rescue mode with two matching sources gives 3.
        val totalToDownload = list.size + (if (type == "LIVE TV" && !rescueMode) 1 else 0)
        // Keeps the total handed to each job at least 1.
        val safeTotal = if (totalToDownload <= 0) 1 else totalToDownload
        val progressCounter = AtomicInteger(0)

        val jobs = mutableListOf<Deferred<List<Channel>>>()

        // 1. JSON CALLS (only the selected ones)
        list.forEach { endpoint ->
            jobs.add(async(Dispatchers.IO) {
                downloadSelectiveChannels(endpoint, progressCounter, safeTotal)
            })
        }

        // 2. XUI CALL (only for LIVE TV)
        if (type == "LIVE TV" && !rescueMode) {
            jobs.add(async(Dispatchers.IO) {
                downloadSelectiveXui(dns, user, pass, progressCounter, safeTotal)
            })
        }
        // Reached when there are no matching sources (or none fetched) and no Xui job.
        if (jobs.isEmpty()) return@coroutineScope emptyList()
        // If any job throws, the exception leaves coroutineScope and the other jobs are cancelled.
        val allParts = jobs.awaitAll()
        val finalResult = mutableListOf<Channel>()
        // Source results come first in list order, then the Xui channels.
        allParts.forEach { finalResult.addAll(it) }
        return@coroutineScope finalResult
    }
