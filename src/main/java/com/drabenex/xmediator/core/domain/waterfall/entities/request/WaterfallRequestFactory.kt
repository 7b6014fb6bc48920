/*
 * Produces a WaterfallRequest for a single placement. The placement, ad type, flags, app details
 * and banner size are fixed when the factory is built. The session id, device, app status, user
 * properties and consent are read from their providers on every build call, so two requests built
 * at different moments can differ. The bids, custom properties and stats come in as arguments.
 * statsRepository is held but not read by build.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService

/**
 * Builds the waterfall request of one placement from the session, device, app status, user
 * properties and consent current at build time. The stats arrive with each call.
 */
internal class WaterfallRequestFactory(
    private val placementId: String,
    private val adType: AdType,
    private val test: Boolean,
    private val verbose: Boolean,
    private val sessionParamsRepository: SessionParamsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size?,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
) {
    /**
     * Suspends because deviceProvider.get() suspends. The device, app status, user properties and
     * consent reads run in argument order, one after another, before the request is built.
     */
    suspend fun build(bidResults: BidResult, customProperties: CustomProperties, stats: Map<String, Any>) =
        WaterfallRequest(
            placementId = placementId,
            adType = adType,
            test = test,
            verbose = verbose,
            sessionId = sessionParamsRepository.sessionId,
            appDetails = appDetails,
            device = deviceProvider.get(),
            appStatus = appStatusProvider.get(),
            userProperties = userPropertiesService.getAllProperties(),
            consent = cmpEnrichedConsentRepository.get(),
            bannerSize = bannerSize,
            stats = stats,
            customProperties = customProperties,
            bidResult = bidResults,
        )
}
