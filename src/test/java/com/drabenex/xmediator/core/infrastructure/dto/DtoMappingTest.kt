/*
 * Parses JSON with Gson into the init and waterfall DTOs and maps them to domain objects, checking
 * what missing or unrecognised fields turn into.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DtoMappingTest {
    private val gson = Gson()

    @Test
    fun `init response maps partner modes, optional sections and buffering defaults`() {
        // Partner "b" has an unknown mode and "c" has none, and neither has params; "buffering"
        // has no retry section and the response has no retry_load.
        val json = """{"session_id":"s","partners":[{"name":"a","classname":"A","mode":"server_bidding","params":{"k":"v"}},
            {"name":"b","classname":"B","mode":"other"},{"name":"c","classname":"C"}],"init_timeout":10,"auction_timeout":20,
            "stats":{"history_hours":1,"max_history_hours":2},"toggles":[],"economic_area":"eea",
            "buffering":{"placements":[{"id":"p","ad_type":"rewarded","lazy_load":true,"buffer_size":2,"priority":1}]},"remote_config":{}}"""
        val response = gson.fromJson(json, InitResponseDTO::class.java).toInitResponse()

        // Both an unknown mode ("other") and a missing mode fall back to WATERFALL.
        assertEquals(listOf(PartnerMode.SERVER_BIDDING, PartnerMode.WATERFALL, PartnerMode.WATERFALL), response.partners.map { it.mode })
        // distinct leaves two entries because "b" and "c" both map to the same empty map.
        assertEquals(listOf(mapOf("k" to "v"), emptyMap<String, Any>()), response.partners.map { it.params }.distinct())
        assertEquals(EconomicArea("eea"), response.economicArea)
        assertNull(response.retryLoad)
        val buffer = response.bufferConfiguration!!
        assertEquals(Placement(AdType.REWARDED, "p"), buffer.placementsConfigurations.single().placement)
        // With no retry inside buffering, the default Retry() is used.
        assertEquals(Retry(), buffer.retry)
    }

    @Test
    fun `waterfall response without deadline or positive auto refresh never times out nor refreshes`() {
        // There is no deadline field, and auto_refresh is 0.
        val json = """{"id":"w","lifecycle_id":"l","confidence_threshold":20,"auto_refresh":0,"instances":[]}"""
        val waterfall = gson.fromJson(json, WaterfallResponseDTO::class.java).toWaterfall()

        // A missing deadline becomes Long.MAX_VALUE as confidenceTimeout, and an auto_refresh that
        // is not positive becomes Never.
        assertEquals(Long.MAX_VALUE to AutorefreshTime.Never, waterfall.confidenceTimeout to waterfall.autoRefresh)
    }
}
