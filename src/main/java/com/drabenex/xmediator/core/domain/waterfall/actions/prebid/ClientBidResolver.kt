/*
 * Gathers client-side bids for one placement before the waterfall request is built. getBids picks
 * the partners in CLIENT_BIDDING or CLIENT_AGGREGATOR mode from the session params, runs bid for
 * each in its own child coroutine, and waits for all of them. Each bid resolves the partner's
 * network wrapper by class name, turns it into a bidder adapter, and times the adapter's bid call
 * with the TimeProvider. The consent read at bid time and the application and activity reference
 * go to every adapter.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Asks every client-bidding partner's bidder for a bid, all at once. A partner whose network has no
 * bidder adapter is skipped.
 */
internal class ClientBidResolver(
    private val placementId: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val configuration: SessionParamsRepository,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity?>,
    private val uuid: String,
) {
    /**
     * coroutineScope makes the call return only after every child finishes, and an exception in
     * one bid cancels the others and propagates.
     */
    suspend fun getBids(): List<ClientBidResult> = coroutineScope {
        // Results keep the filtered partner order, because awaitAll returns values in the order of
        // the deferreds.
        configuration.partners
            .filter { it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.CLIENT_AGGREGATOR }
            .map { async { bid(it) } }
            .awaitAll()
            .filterNotNull()
    }

    /**
     * Returns null for any partner without a usable bidder adapter, which getBids then drops, so
     * the result can hold fewer entries than partners.
     */
    private suspend fun bid(partner: Partner): ClientBidResult? {
        // A wrapper lookup error is folded into a null network rather than reported.
        val network = when (val wrapper = cachingMediationNetworkWrapperProvider.get(partner.classname)) {
            is Either.Success -> wrapper.value.network
            is Either.Error -> null
        }
        // A network that is not a BidderNetwork, or a factory error, also yields a null adapter.
        val adapter = when (val created = (network as? BidderNetwork)?.let { bidderAdapterFactory.create(it) }) {
            is Either.Success -> created.value
            else -> null
        }
        if (adapter == null) {
            XMediatorLogger.debug(Category.Prebid) { "[$uuid] No client bidder for ${partner.name}, skipped" }
            return null
        }
        // Timing starts only after the adapter exists, so the duration measures the bid call
        // alone.
        val start = timeProvider.nowInMilliseconds()
        val bid = adapter.bid(placementId, cmpEnrichedConsentRepository.get(), application, activityRef)
        // Example: a start of 1000 and an end of 1250 give a duration of 250 ms.
        return ClientBidResult(adapter.configuration, bid, Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start))
    }
}
