/*
 * Gathers server-bidding params for one placement request. getBids picks the partners in
 * SERVER_BIDDING mode and runs bid for each concurrently, keeping the partner order. Unlike the
 * client resolver, every partner yields a result: wrapper lookup errors, a network that cannot
 * server-bid and adapter creation errors are all carried as the error side of the params, next to
 * the partner name and elapsed time. The session params default to SessionParamsRepositoryDefault
 * when no repository is passed.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Collects the server-bidding params (e.g. a bid token) of every server-bidding partner, all at
 * once, one result per partner.
 */
internal class ServerBidResolver(
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity?>,
    private val uuid: String,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val configuration: SessionParamsRepository = SessionParamsRepositoryDefault,
) {
    /**
     * coroutineScope waits for all children, and a thrown exception cancels the remaining ones and
     * propagates out of getBids.
     */
    suspend fun getBids(): List<ServerBidResult> = coroutineScope {
        configuration.partners
            .filter { it.mode == PartnerMode.SERVER_BIDDING }
            .map { async { bid(it) } }
            .awaitAll()
    }

    /**
     * Never returns null; a failure is recorded in the params, so downstream code can report which
     * partners produced no params.
     */
    private suspend fun bid(partner: Partner): ServerBidResult {
        // Timing starts before the wrapper lookup, so the duration includes adapter creation as
        // well as getServerParams.
        val start = timeProvider.nowInMilliseconds()
        // Three failure paths: the wrapper lookup error, the adapter factory error, and
        // InvalidConfiguration when the resolved network is not a ServerBidderNetwork.
        val params: Either<AdapterLoadError, ServerBidderAdapterResponse> =
            when (val wrapper = cachingMediationNetworkWrapperProvider.get(partner.classname)) {
                is Either.Error -> error(wrapper.error)
                is Either.Success -> when (val network = wrapper.value.network) {
                    is ServerBidderNetwork -> when (val adapter = serverBidderAdapterFactory.create(network)) {
                        is Either.Error -> error(adapter.error)
                        is Either.Success -> adapter.value.getServerParams()
                    }
                    else -> error(AdapterLoadError.InvalidConfiguration)
                }
            }
        // Logs the whole Either, success or error, tagged with this resolver's uuid.
        XMediatorLogger.debug(Category.Prebid) { "[$uuid] Server bid params of ${partner.name}: $params" }
        // Example: a start of 500 and an end of 620 give a duration of 120 ms.
        return ServerBidResult(partner.name, params, Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start))
    }
}
