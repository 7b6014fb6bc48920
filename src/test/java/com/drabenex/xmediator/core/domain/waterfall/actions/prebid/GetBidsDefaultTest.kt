package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.FakeMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.TestClock
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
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
        SessionParamsRepositoryDefault.partners = emptyList()
    }

    @Test
    fun asksServerAndClientBiddersOfTheSessionPartners() = runBlocking {
        val fake = FakeMediationNetwork::class.java.name
        SessionParamsRepositoryDefault.partners = listOf(
            Partner("srv", fake, PartnerMode.SERVER_BIDDING, emptyMap()),
            Partner("gone", "com.example.Missing", PartnerMode.SERVER_BIDDING, emptyMap()),
            Partner("cli", fake, PartnerMode.CLIENT_BIDDING, emptyMap()),
            Partner("cli-missing", "com.example.Missing", PartnerMode.CLIENT_AGGREGATOR, emptyMap()),
            Partner("plain", fake, PartnerMode.WATERFALL, emptyMap()),
        )
        val bids = GetBidsDefault.create(
            "p1",
            SessionParamsRepositoryDefault,
            InterstitialBidderAdapterFactory(),
            InterstitialServerBidderAdapterFactory(),
            CachingMediationNetworkWrapperProvider(ConsentInformationRepository()),
            object : CMPEnrichedConsentRepository {
                override suspend fun get() = CMPEnrichedConsent(null, null, null, null)
            },
            TestClock(),
            RuntimeEnvironment.getApplication(),
            WeakReference(null),
            "u1",
        )()
        assertEquals(
            listOf(
                "srv" to Either.Success<AdapterLoadError, Any>(ServerBidderAdapterResponse(mapOf("buyer_uid" to "token"))),
                "gone" to Either.Error<AdapterLoadError, Any>(AdapterLoadError.InvalidConfiguration),
            ),
            bids.serverBidResults.map { it.partnerName to it.serverParams },
        )
        assertEquals(
            listOf("fake" to Either.Success<AdapterLoadError, ClientBid>(ClientBid(1.5f, emptyMap()))),
            bids.clientBidResults.map { it.configuration.providerId to it.clientBid },
        )
    }
}
