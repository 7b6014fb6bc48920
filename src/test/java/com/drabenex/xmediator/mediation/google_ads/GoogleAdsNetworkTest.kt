/*
 * Tests the Google Ads mediation network. Initialization runs only once per process through
 * SingleInit. Interstitial, rewarded and banner ads report their events in order, invalid params
 * and load or repeated show failures become adapter errors, and the ad string resolver fetches its
 * string over HTTP. MobileAds and SingleInit are global, so both are reset before each test.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.*
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleAdsNetworkTest {
    private val classname = XMediatorGoogleAdsMediationNetwork::class.java.name
    /**
     * The one param the adapters need; an empty value is rejected.
     */
    private val unit = mapOf("ad_unit_id" to "unit")

    @Before
    fun reset() {
        MobileAds.reset()
        // SingleInit remembers across tests that initialization already ran, so it must be cleared
        // together with MobileAds.
        SingleInit.initialized = false
    }

    @Test
    fun initializesOnceAndLoadsAndShowsEachAd() = runBlocking {
        val network = networkFor(classname)

        assertEquals(success(Unit), network.init(classname, emptyMap()))
        // A later initialize finds MobileAds started and does not start it again.
        MobileAds.reset()
        assertEquals(success(Unit), SingleInit.initialize(app, GoogleInitParams()))
        // A null status after the reset shows MobileAds was not initialized again, because
        // SingleInit.initialized stayed true from the first init.
        assertNull(MobileAds.getInitializationStatus())

        assertEquals(
            listOf("loaded", "showed", "impression", "dismissed"),
            network.createInterstitialAdapter(unit, app, noActivity).value().loadAndShow(),
        )
        assertEquals(
            listOf("loaded", "showed", "impression", "reward", "dismissed"),
            network.createRewardedAdapter(unit, app, noActivity).value().loadAndShow(),
        )
        // A banner reports no "showed" and no "dismissed", only the impression produced once its
        // view is attached.
        assertEquals(
            listOf("loaded", "impression"),
            network.createBannerAdapter(BannerSize(300, 250), unit, app, noActivity).value().loadAndShow(),
        )
    }

    @Test
    fun invalidParamsAndFailuresBecomeAdapterErrors() = runBlocking {
        val network = networkFor(classname)
        assertEquals(
            error(AdapterLoadError.InvalidConfiguration),
            network.createBannerAdapter(BannerSize(320, 50), mapOf("ad_unit_id" to ""), app, noActivity),
        )

        // Load error code 3 is passed through as RequestFailed with a null second field and the
        // load message. Since the ad is never ready, nothing is shown.
        MobileAds.failLoadWith = 3
        assertEquals(
            listOf(AdapterLoadError.RequestFailed(3, null, "Ad failed to load")),
            network.createRewardedAdapter(unit, app, noActivity).value().loadAndShow(),
        )
        MobileAds.failLoadWith = null
        val adapter = network.createInterstitialAdapter(unit, app, noActivity).value()
        val events = adapter.loadAndShow()
        // A second show on an ad already shown fails. Its error is added to the same live events
        // list that loadAndShow returned.
        adapter.show(Robolectric.buildActivity(Activity::class.java).get())
        assertEquals(AdapterShowError.ShowFailed(1, "The ad has already been shown"), events.last())
    }

    @Test
    fun adStringIsFetchedFromItsUrlAndAFailedFetchIsRequestFailed() {
        // Port 0 lets the system choose a free port. "/ad" answers 200 and every other path
        // answers 404, both with the same body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = "ad-string".toByteArray()
                exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ad") 200 else 404, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // The resolver answers through a callback that may go through the main looper, so this
        // polls up to 3000 times every 10 ms, idling the looper each time. If no result arrives
        // within about 30 s, result!! fails the test.
        fun resolve(path: String): Either<AdapterLoadError, AdRequest> {
            var result: Either<AdapterLoadError, AdRequest>? = null
            val url = "http://127.0.0.1:${server.address.port}$path"
            AdRequestResolver(AdRequest.Builder()).resolve(mapOf("ad_string_url" to url)) { result = it }
            repeat(3000) { if (result == null) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }
            return result!!
        }
        try {
            assertEquals("ad-string", resolve("/ad").value().adString)
            // A 404 becomes RequestFailed with AD_STRING_RESOLVE_FAILURE_ERROR and the HTTP reason
            // phrase as message.
            assertEquals(
                error(AdapterLoadError.RequestFailed(AD_STRING_RESOLVE_FAILURE_ERROR, "Not Found")),
                resolve("/missing"),
            )
        } finally {
            // Stopped in finally, so the server thread ends even when an assertion fails.
            server.stop(0)
        }
    }
}
