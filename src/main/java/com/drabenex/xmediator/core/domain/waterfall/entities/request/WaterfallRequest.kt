/*
 * Domain snapshot of everything a waterfall request sends for one placement.
 * WaterfallRequestFactory.build fills it, and WaterfallRequestDTO.from maps it to the wire format.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device

/**
 * A null bannerSize sends no placement_size, and null userProperties become an empty
 * user_properties map.
 */
internal data class WaterfallRequest(
    val placementId: String,
    val adType: AdType,
    val test: Boolean,
    val verbose: Boolean,
    val sessionId: String,
    val appDetails: AppDetails,
    val device: Device,
    val appStatus: AppStatus,
    val userProperties: UserProperties?,
    val consent: CMPEnrichedConsent,
    val bannerSize: Banner.Size?,
    val stats: Map<String, Any>,
    val customProperties: CustomProperties,
    val bidResult: BidResult,
)
