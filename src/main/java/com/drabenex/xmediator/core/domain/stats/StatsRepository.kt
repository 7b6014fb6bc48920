/*
 * Records ad events in one in-memory list and summarises them per placement. The events list is
 * shared by all callers and guarded by synchronizing on itself. initialize must run first to get
 * the preferences. initLocalStore then merges the stored history, prunes it and turns on saving.
 * Every add stamps the current time and rewrites the whole list as JSON. getAdStats copies the
 * events within the window under the lock, then computes counts and averages outside it.
 */
package com.drabenex.xmediator.core.domain.stats

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ad requests, fills, impressions and request latencies of this device. Once the init response
 * gave the stats params, the history is kept on disk for maxHistoryHours and getAdStats counts
 * the last historyHours of it; before that it counts every event of this session.
 */
internal class StatsRepository(
    private val sessionParamsRepository: SessionParamsRepository,
    private val timeProvider: TimeProvider,
) {
    /**
     * Kept oldest first: stored events go in front and new events are appended. The list is also
     * the lock.
     */
    private val events = mutableListOf<StatsEvent>()
    /**
     * Null until initialize; while null, the store is neither read nor written.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Once true, saving is enabled and getAdStats uses the historyHours window instead of counting
     * every event.
     */
    private var storeLoaded = false
    private val gson = Gson()

    fun initialize(application: Application) {
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        DeviceProperties.initialize(application)
    }

    /**
     * Runs on IO. The cutoff is computed from maxHistoryHours before the lock; for example, 48
     * hours gives now minus 172,800,000 ms.
     */
    suspend fun initLocalStore() = withContext(Dispatchers.IO) {
        val oldest = timeProvider.nowInMilliseconds() - hours(sessionParamsRepository.statsParams.maxHistoryHours)
        synchronized(events) {
            // The stored JSON is read only once, so any later call only prunes and saves again.
            if (!storeLoaded) {
                preferences?.getString(EVENTS_KEY, null)?.let {
                    // Inserted at index 0 so the older stored events stay ahead of the ones added
                    // this session.
                    events.addAll(0, gson.fromJson(it, Array<StatsEvent>::class.java).toList())
                }
                storeLoaded = true
            }
            // Removes both stored and session events older than the cutoff, then saves, now that
            // storeLoaded is true.
            events.removeAll { it.timestamp < oldest }
            save()
        }
    }

    fun incrementRequestCount(placementId: String) = add(StatsEvent(REQUEST, placementId = placementId))

    fun addImpression(placementId: String) = add(StatsEvent(IMPRESSION, placementId = placementId))

    fun addRequestRoundTripLatency(latency: Long) = add(StatsEvent(REQUEST_LATENCY, latency = latency))

    fun addWaterfallResult(result: StatsWaterfallResult) = add(
        StatsEvent(FILL, result.placementId, result.adType, result.networkName, result.ecpm, result.latency)
    )

    fun getAdStats(placementId: String, adType: AdType): Map<String, Any> {
        val recent = synchronized(events) {
            // historyHours can differ from maxHistoryHours; only the last historyHours are
            // counted, even when more are stored.
            val from = if (storeLoaded) {
                timeProvider.nowInMilliseconds() - hours(sessionParamsRepository.statsParams.historyHours)
            } else {
                // Before the store is loaded, Long.MIN_VALUE lets every event of this session
                // through.
                Long.MIN_VALUE
            }
            events.filter { it.timestamp >= from }
        }
        // Requests, impressions and fills are counted per placement, while ad type fills and
        // request latencies are counted over all placements.
        val placementEvents = recent.filter { it.placementId == placementId }
        val fills = placementEvents.filter { it.kind == FILL }
        val requestLatencies = recent.filter { it.kind == REQUEST_LATENCY }.mapNotNull { it.latency }
        return buildMap {
            put(AdStatsKeys.REQUESTS, placementEvents.count { it.kind == REQUEST })
            put(AdStatsKeys.IMPRESSIONS, placementEvents.count { it.kind == IMPRESSION })
            put(AdStatsKeys.FILLS, fills.size)
            // Compares the stored string with adType.value, the same value that
            // StatsWaterfallResult carries.
            put(AdStatsKeys.AD_TYPE_FILLS, recent.count { it.kind == FILL && it.adType == adType.value })
            // Averages appear only when the placement has fills. For example, fills with ecpm 1.0
            // and 3.0 give an AVG_FILL_ECPM of 2.0.
            if (fills.isNotEmpty()) {
                put(AdStatsKeys.AVG_FILL_ECPM, fills.mapNotNull { it.ecpm }.average())
                put(AdStatsKeys.AVG_FILL_LATENCY, fills.mapNotNull { it.latency }.average())
                // last() is the newest fill because the list is kept oldest first.
                fills.last().network?.let { put(AdStatsKeys.LAST_FILL_NETWORK, it) }
            }
            // Only REQUEST_LATENCY events carry a latency here. For example, 100 and 300 ms give
            // 200.0.
            if (requestLatencies.isNotEmpty()) put(AdStatsKeys.AVG_REQUEST_LATENCY, requestLatencies.average())
        }
    }

    private fun add(event: StatsEvent) {
        synchronized(events) {
            // The timestamp is set here, so callers build events with the default 0.
            events.add(event.copy(timestamp = timeProvider.nowInMilliseconds()))
            save()
        }
    }

    // Only once the stored history was read, so this session does not overwrite it.
    private fun save() {
        if (storeLoaded) preferences?.edit()?.putString(EVENTS_KEY, gson.toJson(events))?.apply()
    }

    /**
     * The Long literal makes the product a Long. For example, 24 hours gives 86,400,000 ms.
     */
    private fun hours(hours: Int) = hours * 3_600_000L

    /**
     * One shape for all kinds, serialised with Gson; fields that a kind does not use stay null.
     */
    private data class StatsEvent(
        val kind: String,
        val placementId: String? = null,
        val adType: String? = null,
        val network: String? = null,
        val ecpm: Float? = null,
        val latency: Long? = null,
        val timestamp: Long = 0,
    )

    /**
     * The kind strings are written into the stored JSON, so renaming one stops old events from
     * matching.
     */
    private companion object {
        const val PREFERENCES_NAME = "com.drabenex.xmediator.stats"
        const val EVENTS_KEY = "events"
        const val REQUEST = "request"
        const val IMPRESSION = "impression"
        const val FILL = "fill"
        const val REQUEST_LATENCY = "request_latency"
    }
}
