/*
 * Collects prebid bids for one placement by running a client-side resolver and a server-side
 * resolver concurrently and merging both outputs into a single BidResult. Both resolvers are built
 * once, when the object is constructed, from the same caching wrapper provider, time provider,
 * application, weak activity reference and uuid, so every invoke call reuses them. Callers get
 * instances through the companion create function because the constructor is private.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The activity is held through a WeakReference that is passed straight to both resolvers, so the
 * activity can be garbage-collected while bids are still being requested.
 */
internal class GetBidsDefault private constructor(
    private val placementId: String,
    private val configuration: SessionParamsRepository,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val uuid: String
) : GetBids {

    /**
     * This resolver is used to get client-side bid results.
     * It delegates on the BidderAdapters that handles all the logic to connect and retrieve bids from the partners.
    */
    private val clientBidResolver: ClientBidResolver = ClientBidResolver(
        placementId = placementId,
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        bidderAdapterFactory = bidderAdapterFactory,
        configuration = configuration,
        cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
        timeProvider = timeProvider,
        application = application,
        activityRef = activityWeakReference,
        uuid = uuid,
    )

    /**
     * This resolver is used to get server-side bid results.
     * It delegates on the NetworkWrapper that handles all the logic to connect and retrieve bids from the mediation SDKs (partners).
     */
    private val serverBidResolver: ServerBidResolver = ServerBidResolver(
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        timeProvider = timeProvider,
        application = application,
        activityRef = activityWeakReference,
        uuid = uuid,
        serverBidderAdapterFactory = serverBidderAdapterFactory,
    )

    /**
     * Runs inside coroutineScope, so the call returns only after both async children finish; if
     * either one throws, the scope cancels the other and rethrows that failure rather than
     * returning a partial BidResult.
     */
    override suspend operator fun invoke(): BidResult = coroutineScope {

        XMediatorLogger.info(Category.Prebid) {
            "Requesting for bids data. placementId: $placementId, uuid: $uuid"
        }

        XMediatorLogger.debug(Category.Prebid) {
            "Requesting for bids data. placementId: $placementId, uuid: $uuid"
        }
        // Both async blocks start right away, so the client and server requests overlap and the
        // total wait is roughly the slower of the two, not their sum.
        val clientBidResults = async {
            clientBidResolver.getBids()
        }
        val serverBidResults =
            async {
                serverBidResolver.getBids()
            }

        // Awaiting the server result before the client result does not serialize the work, because
        // both are already running; it only sets the order in which the results are collected.
        BidResult(
            serverBidResults = serverBidResults.await(),
            clientBidResults = clientBidResults.await()
        )
    }

    /**
     * True only for partners in CLIENT_BIDDING or CLIENT_AGGREGATOR mode; any other mode yields
     * false.
     */
    private fun filterBiddingPartner(partner: Partner) =
        partner.mode == PartnerMode.CLIENT_BIDDING ||
                partner.mode == PartnerMode.CLIENT_AGGREGATOR

    companion object {
        /**
         * Forwards its arguments by position, so their order here must match the constructor's
         * parameter order exactly.
         */
        fun create(
            placementId: String,
            configuration: SessionParamsRepository,
            bidderAdapterFactory: BidderAdapterFactory,
            serverBidderAdapterFactory: ServerBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
            timeProvider: TimeProvider,
            application: Application,
            activityWeakReference: WeakReference<Activity?>,
            uuid: String,
        ) = GetBidsDefault(
            placementId,
            configuration,
            bidderAdapterFactory,
            serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository,
            timeProvider,
            application,
            activityWeakReference,
            uuid
        )
    }
}
