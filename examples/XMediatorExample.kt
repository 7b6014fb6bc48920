/*
 * Runs the mediation SDK end to end under Robolectric. It starts a local server with the partner
 * and placement JSON from the companion, initializes XMediator, then loads and shows a banner, an
 * interstitial and a rewarded ad in turn. PrintingListener writes every ad callback to the console
 * and to the events list. waitFor pumps the main looper until events or an ad's isReady shows that
 * the next step may begin, since loads and callbacks arrive asynchronously. At the end the test
 * prints chosen fields of each JSON body the server received.
 */
package examples

import android.app.Activity
import android.os.Looper
import android.view.ViewRootImpl
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.XMediator
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.MediationServer

/**
 * The ad-mediation SDK in an app, against the stand-in server (standin.MediationServer), with the
 * real Chartboost, Vungle and Google Ads networks over their SDK stand-ins: initialize with an app
 * key, then a banner, an interstitial and a rewarded ad, and what the server received.
 * Run: mvn -q test -Dtest=XMediatorExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class XMediatorExample {
    /**
     * Shared by all listeners and by the mediation callback; the waitFor conditions read it, for
     * example for "mediation" or a "Banner: impression" entry.
     */
    private val events = mutableListOf<String>()

    /** Prints every listener call of an ad. */
    private inner class PrintingListener(private val ad: String) : Banner.Listener, Interstitial.Listener, Rewarded.Listener {
        // Prints and records the same "ad: event" text, so the console log and the waitFor checks
        // always agree.
        private fun print(event: String) = println("$ad: $event").also { events += "$ad: $event" }
        // Prebidding results are ignored because no step waits on them.
        override fun onPrebiddingFinished(prebiddingResult: PrebiddingResult) = Unit
        // Lists each waterfall instance with its network and status, showing which instances
        // failed and which filled.
        override fun onLoaded(loadResult: LoadResult) =
            print("loaded from waterfall ${loadResult.waterfallId}: " + loadResult.instanceResults.map { "${it.networkName} ${it.status}" })
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = print("failed to load: $loadError")
        override fun onShowed() = print("showed")
        override fun onClicked() = print("clicked")
        override fun onDismissed() = print("dismissed")
        override fun onFailedToShow(showError: ShowError) = print("failed to show: $showError")
        override fun onImpression(impressionData: ImpressionData) = print("impression, ${impressionData.networkName} at ecpm ${impressionData.ecpm}")
        override fun onNetworkImpression(loadResult: LoadResult) = print("network impression")
        override fun onEarnedReward() = print("earned reward")
    }

    @Test
    fun run() {
        // The server stand-in, started with the app's partners and placements.
        val server = MediationServer.start(PARTNERS, PLACEMENTS, null)
        // Set before XMediator.initialize, the first SDK call, so it is in place from the start.
        System.setProperty("xmediator.host", server.url())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("Server stand-in at ${server.url()}")

        XMediator.initialize(
            activity,
            "example-app-key",
            InitSettings(userProperties = UserProperties("player-42"), consentInformation = ConsentInformation(hasUserConsent = true)),
            { println("Init result: $it") },
            { result -> println("Mediation result:"); result.networkInitResults.forEach { println("  $it") }; events += "mediation" },
        )
        // The mediation callback adds "mediation" to events, so ads are created only after the
        // mediation result has arrived.
        waitFor { "mediation" in events }

        // A banner on screen: the first instance (its ad unit left blank) fails, the next one fills.
        val banner = Banner.create(activity, "banner-home", Banner.Size.Phone)
        banner.listener = PrintingListener("Banner")
        activity.setContentView(banner.view)
        // Robolectric keeps the window hidden until it is told the app is visible.
        (activity.window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        banner.load()
        // Waits for the impression rather than for the load, so the banner has been shown before
        // the next ad starts.
        waitFor { events.any { it.startsWith("Banner: impression") } }

        val interstitial = Interstitial.create(activity, "interstitial-level-end")
        interstitial.listener = PrintingListener("Interstitial")
        interstitial.load()
        // load() returns at once; polling isReady keeps show() from running before the load has
        // finished.
        waitFor { interstitial.isReady }
        interstitial.show(activity)

        val rewarded = Rewarded.create(activity, "rewarded-extra-life")
        rewarded.listener = PrintingListener("Rewarded")
        rewarded.load()
        waitFor { rewarded.isReady }
        rewarded.show(activity)

        // Waits until the server holds the reward notification, so the printed log includes it
        // before the server is stopped.
        waitFor { server.requests("/notifications/earned_reward").isNotEmpty() }
        banner.destroy()
        println("The server received:")
        // For each request, prints only those listed keys that its JSON body has and skips the
        // absent ones.
        server.requests("/").forEach { request ->
            val json = request.json()
            println("  POST ${request.path} " + listOf("placement_id", "waterfall_id", "waterfall_position", "type")
                .filter { json.has(it) }.joinToString { "$it=${json.get(it)}" })
        }
        server.stop()
    }

    /**
     * Checks the condition up to 500 times. After each miss it advances the main looper by 20 ms
     * and sleeps 10 ms of real time, so it gives up after about 10 s of looper time. For example,
     * a condition that is true on the third check returns after two rounds. Giving up only prints
     * a line.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        println("(gave up waiting)")
    }

    /**
     * Adapter class names shared by PARTNERS and PLACEMENTS; every instance names one partner's
     * class.
     */
    private companion object {
        const val CHARTBOOST = "com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork"
        const val VUNGLE = "com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork"
        const val GOOGLE = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork"

        /**
         * Each partner's params hold the app credentials for its network; Google is listed without
         * params.
         */
        val PARTNERS = """[
            {"name": "Chartboost", "classname": "$CHARTBOOST", "params": {"app_id": "example-cb-app", "app_signature": "example-cb-signature"}},
            {"name": "Vungle", "classname": "$VUNGLE", "params": {"app_id": "example-vungle-app"}},
            {"name": "Google", "classname": "$GOOGLE"}]"""

        /**
         * Each placement's instances are tried in the order listed, so rewarded-extra-life asks
         * Google before Chartboost.
         */
        val PLACEMENTS = """{
            "banner-home": {"instances": [
                {"name": "Google", "classname": "$GOOGLE", "params": {"ad_unit_id": " "}},
                {"name": "Chartboost", "classname": "$CHARTBOOST", "params": {"location": "Home"}}]},
            "interstitial-level-end": {"instances": [
                {"name": "Vungle", "classname": "$VUNGLE", "params": {"placement_id": "LEVEL_END"}}]},
            "rewarded-extra-life": {"instances": [
                {"name": "Google", "classname": "$GOOGLE", "params": {"ad_unit_id": "example/rewarded"}},
                {"name": "Chartboost", "classname": "$CHARTBOOST", "params": {"location": "ExtraLife"}}]}}"""
    }
}
