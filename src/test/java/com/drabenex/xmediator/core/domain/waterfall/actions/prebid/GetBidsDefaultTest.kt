/*
 * Tests that GetBidsDefault collects bids only from the session partners that bid. It fills the
 * shared session repository with one partner of each mode, some resolving to FakeMediationNetwork
 * and some to a class that cannot be loaded, then builds the bidder with create and invokes it at
 * once. Server results come back in partner order, and a partner whose network cannot be created
 * stays in the list as an error. The WATERFALL partner appears in neither list.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.consent.*
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode.*
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.FakeMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.TestClock
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault as Session
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GetBidsDefaultTest {
    @After
    fun clear() {
        Session.partners = emptyList()
    }

    @Test
    fun asksTheServerAndClientBiddersOfTheSessionPartners() = runBlocking {
        val fake = FakeMediationNetwork::class.java.name
        // No class by this name exists, so the network provider cannot build these partners, which
        // is how the "gone" and "cli2" failure paths are reached.
        val missing = "com.example.Missing"
        Session.partners = listOf(
            Partner("srv", fake, SERVER_BIDDING, emptyMap()), Partner("gone", missing, SERVER_BIDDING, emptyMap()),
            Partner("cli", fake, CLIENT_BIDDING, emptyMap()), Partner("cli2", missing, CLIENT_AGGREGATOR, emptyMap()),
            Partner("plain", fake, WATERFALL, emptyMap()),
        )
        // The arguments are the placement "p1", the session, both adapter factories, a network
        // provider, a consent source with every field null, a test clock, the application, an
        // empty activity reference and "u1"; the trailing () runs the built action.
        val bids = GetBidsDefault.create(
            "p1", Session, InterstitialBidderAdapterFactory(), InterstitialServerBidderAdapterFactory(),
            CachingMediationNetworkWrapperProvider(ConsentInformationRepository()),
            object : CMPEnrichedConsentRepository { override suspend fun get() = CMPEnrichedConsent(null, null, null, null) },
            TestClock(), RuntimeEnvironment.getApplication(), WeakReference(null), "u1",
        )()
        // "plain" is missing here because WATERFALL partners are never asked for a bid, and "gone"
        // keeps its slot as InvalidConfiguration rather than being dropped.
        assertEquals(
            listOf(
                "srv" to Either.Success<AdapterLoadError, Any>(ServerBidderAdapterResponse(mapOf("buyer_uid" to "token"))),
                "gone" to Either.Error<AdapterLoadError, Any>(AdapterLoadError.InvalidConfiguration),
            ),
            bids.serverBidResults.map { it.partnerName to it.serverParams },
        )
        // Client partners whose network has no bidder are left out.
        assertEquals(emptyList<Any>(), bids.clientBidResults)
    }
}
