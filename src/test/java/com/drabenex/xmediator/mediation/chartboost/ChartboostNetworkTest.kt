/*
 * Tests the Chartboost mediation network end to end through networkFor. It checks how consent
 * flags map to Chartboost data-use consent, that interstitial, rewarded and banner ads report
 * their events in order, and that bad params or failures of start or cache become adapter errors.
 * The Chartboost class offers reset and failure switches, and they are cleared before each test.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChartboostNetworkTest {
    private val classname = XMediatorChartboostMediationNetwork::class.java.name
    /**
     * Both keys are required: init without app_signature is InvalidConfiguration.
     */
    private val initParams = mapOf("app_id" to "app", "app_signature" to "sig")
    private val location = mapOf("location" to "Default")

    /**
     * Chartboost state is static, so consent, start state and failure switches would otherwise
     * carry over between tests.
     */
    @Before
    fun reset() = Chartboost.reset()

    @Test
    fun initializesWithConsentAndLoadsAndShowsEachAd() = runBlocking {
        val network = networkFor(classname, ConsentInformation(hasUserConsent = false, doNotSell = true))

        assertEquals(success(Unit), network.init(classname, initParams))
        // hasUserConsent = false maps to NON_BEHAVIORAL, and doNotSell = true maps to
        // OPT_OUT_SALE.
        assertEquals(GDPR.GDPR_CONSENT.NON_BEHAVIORAL, Chartboost.getDataUseConsent(app, GDPR.GDPR_STANDARD).consent)
        assertEquals(CCPA.CCPA_CONSENT.OPT_OUT_SALE, Chartboost.getDataUseConsent(app, CCPA.CCPA_STANDARD).consent)

        assertEquals(
            listOf("loaded", "showed", "impression", "dismissed"),
            network.createInterstitialAdapter(location, app, noActivity).value().loadAndShow(),
        )
        assertEquals(
            listOf("loaded", "showed", "impression", "reward", "dismissed"),
            network.createRewardedAdapter(location, app, noActivity).value().loadAndShow(),
        )
        // A banner reports no "dismissed".
        assertEquals(
            listOf("loaded", "showed", "impression"),
            network.createBannerAdapter(BannerSize(320, 50), location, app, noActivity).value().loadAndShow(),
        )
    }

    @Test
    fun invalidParamsAndFailuresBecomeAdapterErrors() = runBlocking {
        val network = networkFor(classname, ConsentInformation(hasUserConsent = true))
        val invalid = error(AdapterLoadError.InvalidConfiguration)

        assertEquals(invalid, network.init(classname, mapOf("app_id" to "app")))
        // A location of only whitespace is rejected like a missing one.
        assertEquals(invalid, network.createInterstitialAdapter(mapOf("location" to " "), app, noActivity))
        // Consent is applied even when the params are invalid.
        assertEquals(GDPR.GDPR_CONSENT.BEHAVIORAL, Chartboost.getDataUseConsent(app, GDPR.GDPR_STANDARD).consent)

        // With a start failure set, init returns Initialization and the SDK does not count as
        // started.
        Chartboost.failStartWith = StartError.Code.NETWORK_FAILURE
        assertEquals(error(AdapterLoadError.Initialization), network.init(classname, initParams))
        assertFalse(Chartboost.isSdkStarted())

        Chartboost.failStartWith = null
        // Init is run again after the switch is cleared, so the adapter below is created on a
        // started SDK.
        network.init(classname, initParams)
        Chartboost.failCacheWith = CacheError.Code.NO_AD_FOUND
        // The cache failure is reported as load error code 1 with the error's name. The forced
        // show then fails with code 1 and "NO_CACHED_AD".
        assertEquals(
            listOf(AdapterLoadError.RequestFailed(1, "NO_AD_FOUND"), AdapterShowError.ShowFailed(1, "NO_CACHED_AD")),
            network.createRewardedAdapter(location, app, noActivity).value().loadAndShow(showEvenIfNotReady = true),
        )
    }
}
