/*
 * Runs the SDK end to end under Robolectric against MediationServer, which serves scripted init,
 * waterfall and placement answers and records every request. The tests run in name order and share
 * the companion's server and results, because the SDK keeps its state for the whole JVM.
 * Initialization happens once, in the first @Before, and each job builds on what earlier jobs left
 * behind. Assertions read either listener events or the requests the server recorded.
 */
package com.drabenex.xmediator

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.view.ViewRootImpl
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.model.GDPR
import com.drabenex.xmediator.core.api.*
import com.drabenex.xmediator.core.api.entities.*
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.google.android.gms.ads.MobileAds
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.Shadows.shadowOf
import standin.MediationServer

/** Each job from XMediator.initialize, with the real networks, against the stand-in server (the SDK's state lasts the JVM). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class XMediatorEndToEndTest {
    /**
     * JUnit builds a new instance per test, so these are fresh each time; only the companion's
     * state carries over.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val listener = RecordingListener()

    @Before
    fun initializeOnce() {
        // Only the first test initializes; later tests find results filled and skip.
        if (results.isNotEmpty()) return
        Chartboost.reset(); Vungle.reset(); MobileAds.reset()
        System.setProperty("xmediator.host", server.url())
        // The first /init answers 500, so the first call yields only RequestFailed. The second
        // call adds Success and the MediationResult, which brings results to 3.
        server.failNext("/init", 500)
        for (size in listOf(1, 3)) {
            XMediator.initialize(activity, "app-key", SETTINGS, { results += it }, { results += it })
            await { results.size == size }
        }
        // job5 later reads this load notification's waterfall id.
        await { notifications("buffered").isNotEmpty() } // the buffer fills while this test's main looper runs
    }

    @Test
    fun job1_initialize() {
        val request = server.requests("/init").last().json()
        assertEquals("app-key", request.getJSONObject("app").getString("app_key"))
        assertEquals("android", request.getJSONObject("device").getString("os"))
        assertEquals("user-1", request.getJSONObject("user_properties").getString("user_id"))
        assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("[XMed:") }) // verbose: the local log appender
        assertEquals(listOf(InitResult.Error.RequestFailed, InitResult.Success), results.take(2))
        // Results follow the network list order: Chartboost, Vungle and Google start, while the
        // Unknown entry, whose class com.example.Missing does not exist, fails.
        assertEquals(listOf(true, true, true, false), (results[2] as MediationResult).networkInitResults.map { it is NetworkInitResult.Success })
        // Initializing again with a different key is refused with ReInit.
        var reInit: InitResult? = null
        XMediator.initialize(activity, "other-key", InitSettings(), { reInit = it }, {})
        assertEquals(InitResult.Error.ReInit, reInit)
        // Repeating the original call replays the stored Success and an equal MediationResult to
        // the new callbacks.
        val replayed = mutableListOf<Any>()
        XMediator.initialize(activity, "app-key", SETTINGS, { replayed += it }, { replayed += it })
        assertEquals(listOf(InitResult.Success, results[2]), replayed)
    }

    @Test
    fun job2_banner() {
        // NO_SERVE fails the Vungle instance, first in the banner waterfall, so the load falls
        // through to Chartboost; it is cleared after loading so that job3's Vungle load works.
        Vungle.failLoadWith = VungleException.NO_SERVE
        val banner = Banner.create(activity, "banner", Banner.Size.Phone).apply { listener = this@XMediatorEndToEndTest.listener }
        activity.setContentView(banner.view)
        (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true) // Robolectric's window stays hidden
        banner.load()
        await { "loaded" in listener.events }
        Vungle.failLoadWith = null
        await { "impression:Chartboost" in listener.events }
        // The winning network's own banner view becomes the first child of the banner's view.
        assertTrue((banner.view as ViewGroup).getChildAt(0) is com.chartboost.sdk.ads.Banner)
        await { notifications("banner").take(2) == listOf("load", "impression") }
        await { waterfalls("banner").size == 2 } // autorefresh
        banner.destroy()
        val noFill = RecordingListener()
        // The server config has no none placement, so the load ends in NoFill, and the true suffix
        // shows that a LoadResult still came with it.
        val none = Banner.create(activity, "none", Banner.Size.Phone).apply { this.listener = noFill; load() }
        await { noFill.events == listOf("failed:NoFill:true") }
        none.destroy()
    }

    @Test
    fun job3_interstitial() {
        val ad = Interstitial.create(activity, "interstitial").apply { listener = this@XMediatorEndToEndTest.listener }
        // Showing before any load fails with NotRequested and does not block the later load.
        ad.show(activity)
        ad.load()
        await { ad.isReady }
        // The first show reaches dismissed before the assertion below, which runs without
        // awaiting; a second show on the same ad fails with AlreadyUsed.
        ad.show(activity)
        ad.show(activity)
        assertEquals(listOf("showError:NotRequested", "loaded", "showed", "impression:Vungle", "dismissed", "showError:AlreadyUsed"), listener.events)
    }

    @Test
    fun job4_rewarded() {
        val ad = Rewarded.create(activity, "rewarded").apply { listener = this@XMediatorEndToEndTest.listener }
        ad.load()
        await { ad.isReady }
        ad.show(activity)
        // The reward arrives during show, so it is checked without waiting; the notifications then
        // arrive as load, impression and earned_reward, in that order.
        assertTrue("reward" in listener.events)
        await { notifications("rewarded") == listOf("load", "impression", "earned_reward") }
    }

    @Test
    fun job5_buffer() {
        // The load notification sent while init filled the buffer carries the buffered ad's
        // waterfall id.
        val buffered = server.requests("/notifications/load").last { it.json().getString("placement_id") == "buffered" }.json()
        var loaded: LoadResult? = null
        val ad = Interstitial.create(activity, "buffered")
        ad.listener = object : Interstitial.Listener by listener { override fun onLoaded(loadResult: LoadResult) { loaded = loadResult } }
        ad.load()
        await { loaded != null }
        // Equal ids show that the ad came from the buffer, not from a new waterfall.
        assertEquals(buffered.getString("waterfall_id"), loaded!!.waterfallId)
    }

    @Test
    fun job6_consentCmpAndErrorReports() {
        // The ConsentInformation from SETTINGS reaches the networks as Chartboost behavioral
        // consent and Vungle opt-in.
        assertEquals(GDPR.GDPR_CONSENT.BEHAVIORAL, Chartboost.getDataUseConsent(activity, GDPR.GDPR_STANDARD).consent)
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus())
        // Writes the IAB TCF string into the app's default preferences, where CMPs store it;
        // commit is synchronous, so the next load sees it.
        DIComponent.application.run { getSharedPreferences("${packageName}_preferences", 0) }.edit().putString("IABTCF_TCString", "tcf-1").commit()
        Interstitial.create(activity, "cmp").load()
        await { waterfalls("cmp").isNotEmpty() }
        val consent = waterfalls("cmp").single().json().getJSONObject("consent")
        assertEquals("tcf-1", consent.getString("tcf_string"))

        // Reads the view of a destroyed banner from another thread, then runs a fresh Initializer,
        // and waits for an /errors request naming the destroyed banner.
        val banner = Banner.create(activity, "none", Banner.Size.Phone).apply { destroy() }
        thread { banner.view }.join()
        Initializer().initialize(activity, "app-key", InitSettings(), {}, {})
        await { server.requests("/errors").any { "Banner is already destroyed" in it.body } } // an ANR report may come too
    }

    private fun waterfalls(placement: String) = server.requests("/waterfall").filter { it.json().getString("placement_id") == placement }
    /**
     * Last path segment of each recorded notification request; for example, /notifications/load
     * becomes load.
     */
    private fun notifications(placement: String) = server.requests("/notifications/")
        .filter { it.json().getString("placement_id") == placement }.map { it.path.substringAfterLast('/') }

    private fun await(condition: () -> Boolean) {
        // Each of up to 1500 rounds advances the paused main looper by 20 ms and sleeps 10 ms so
        // background threads can run, so the wait gives up after 15 s of sleep and 30 s of looper
        // time.
        repeat(1500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        fail("Timed out")
    }

    companion object {
        private const val CB = "com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork"
        private const val VU = "com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork"
        private const val GO = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork"
        /**
         * verbose turns on the logging that job1 checks; the user id and the consent reach /init
         * and the networks.
         */
        private val SETTINGS = InitSettings(verbose = true, userProperties = UserProperties("user-1"), consentInformation = ConsentInformation(true, false))
        private val results = mutableListOf<Any>()
        /**
         * Three JSON answers: the network list, which includes one class that does not exist; the
         * waterfall for each placement; and the placement settings that have buffered preload one
         * interstitial.
         */
        private val server = MediationServer.start(
            """[{"name":"Chartboost","classname":"$CB","params":{"app_id":"cb","app_signature":"sig"}},
            {"name":"Vungle","classname":"$VU","params":{"app_id":"vu"}},{"name":"Google","classname":"$GO"},
            {"name":"Unknown","classname":"com.example.Missing"}]""",
            """{"banner":{"auto_refresh":1000,"instances":[{"name":"Vungle","classname":"$VU","params":{"placement_id":"B1"}},
            {"name":"Chartboost","classname":"$CB","params":{"location":"Banner"}}]},
            "interstitial":{"instances":[{"name":"Vungle","classname":"$VU","params":{"placement_id":"I1"}}]},
            "rewarded":{"instances":[{"name":"Chartboost","classname":"$CB","params":{"location":"Rewarded"}}]},
            "buffered":{"instances":[{"name":"Google","classname":"$GO","params":{"ad_unit_id":"unit-1"}}]}}""",
            """{"placements":[{"id":"buffered","ad_type":"interstitial","lazy_load":false,"buffer_size":1,"priority":1}]}""",
        )
    }
}
