/*
 * Tests the Vungle mediation network: a network from networkFor is initialised with an app_id, and
 * its rewarded, banner and interstitial adapters are loaded and shown, with the event or error
 * list that loadAndShow returns compared to the expected one. Consent status and the failInitWith
 * and failLoadWith switches are set on the Vungle class itself, so the network and the test share
 * them, and they persist from one test to the next unless reset runs first. Order matters: init
 * must succeed before the bidder can answer with a token.
 */
package com.drabenex.xmediator.mediation.vungle

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.*
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleNetworkTest {
    private val classname = XMediatorVungleMediationNetwork::class.java.name
    /**
     * Both keys are needed to load: the invalid-params test drops placement_id and gets
     * InvalidConfiguration.
     */
    private val placement = mapOf("placement_id" to "P1", "ad_markup" to "markup")

    /**
     * Runs before each test so that consent and failure switches left by an earlier test do not
     * change this one.
     */
    @Before
    fun reset() = Vungle.reset()

    @Test
    fun initializesWithConsentAndLoadsAndShowsEachAd() = runBlocking {
        // hasUserConsent true must become OPTED_IN, while doNotSell true must become a CCPA status
        // of OPTED_OUT.
        val network = networkFor(classname, ConsentInformation(hasUserConsent = true, doNotSell = true))

        assertEquals(success(Unit), network.init(classname, mapOf("app_id" to "app")))
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus())
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus())

        // A rewarded ad goes on past the impression to a reward and a dismissal, while the banner
        // below stops at its impression.
        assertEquals(
            listOf("loaded", "showed", "impression", "reward", "dismissed"),
            network.createRewardedAdapter(placement, app, noActivity).value().loadAndShow(),
        )
        assertEquals(
            listOf("loaded", "showed", "impression"),
            network.createBannerAdapter(BannerSize(728, 90), placement, app, noActivity).value().loadAndShow(),
        )
    }

    @Test
    fun bidderAnswersTheTokenOnlyAfterInit() = runBlocking {
        val network = networkFor(classname)
        // The cast throws if the network does not offer server bidding, so the test fails at this
        // line in that case.
        val bidder = (network.network as ServerBidderNetwork).createInterstitialServerBidderAdapter().value()

        // Before init the bidder gives an Initialization error rather than a token.
        assertEquals(error(AdapterLoadError.Initialization), bidder.getServerParams())
        network.init(classname, mapOf("app_id" to "app"))
        assertEquals(
            success(ServerBidderAdapterResponse(mapOf("buyer_uid" to Vungle.getAvailableBidTokens(app)))),
            bidder.getServerParams(),
        )
    }

    @Test
    fun invalidParamsAndFailuresBecomeAdapterErrors() = runBlocking {
        val network = networkFor(classname)

        // Without an app_id, init fails as Initialization, not as InvalidConfiguration.
        assertEquals(error(AdapterLoadError.Initialization), network.init(classname, emptyMap()))
        assertEquals(
            error(AdapterLoadError.InvalidConfiguration),
            network.createInterstitialAdapter(mapOf("ad_markup" to "m"), app, noActivity),
        )

        // The code that NO_SERVE gives is carried through as the numeric code and is also written
        // into the message, so both show 1.
        Vungle.failInitWith = VungleException.NO_SERVE
        assertEquals(
            error(AdapterLoadError.RequestFailed(1, null, "Vungle error 1")),
            network.init(classname, mapOf("app_id" to "app")),
        )

        // Clearing the switch lets this init succeed, so the load failure that follows comes from
        // a working network.
        Vungle.failInitWith = null
        network.init(classname, mapOf("app_id" to "app"))
        Vungle.failLoadWith = VungleException.NO_SERVE
        // showEvenIfNotReady forces a show after the failed load, which adds ShowFailed with code
        // 2 after the load error.
        assertEquals(
            listOf(AdapterLoadError.RequestFailed(1, null, "Vungle error 1"), AdapterShowError.ShowFailed(2, null)),
            network.createInterstitialAdapter(placement, app, noActivity).value().loadAndShow(showEvenIfNotReady = true),
        )
    }
}
