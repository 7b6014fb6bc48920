/*
 * Test doubles for the ad classes. loadResult and fill build waterfall answers, and FakeWaterfall
 * hands them out in order. FakeAdapter is a network adapter whose state tests set and read, and
 * RecordingListener turns each callback into a string. Notifications runs the real notifier chain
 * but captures each sent event in a queue. getBids wires the real bidding setup with no partners,
 * no consent values and no activity.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.view.View
import com.drabenex.xmediator.core.api.entities.*
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.consent.*
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.*
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.*
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.testAppDetails
import com.drabenex.xmediator.core.infrastructure.testDevice
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.milliseconds

/** Test doubles around the ads: a scripted waterfall, recording adapters and listener, real notifier. */

private val clock = object : TimeProvider { override fun nowInMilliseconds() = System.currentTimeMillis() }

/**
 * A result with one instance in waterfall w1. filled gives a Success for i1 on NetA, otherwise a
 * Timeout Failure, and both take 5 ms. autoRefresh and impressionTimeout go into the
 * AdConfiguration.
 */
internal fun loadResult(filled: Boolean, autoRefresh: AutorefreshTime = AutorefreshTime.Never, impressionTimeout: Long? = null) =
    InternalLoadResult(
        "w1",
        listOf(InternalInstanceInformation("i1", "NetA", "a.Network", 2.5f, null).let {
            if (filled) InternalInstanceResult.Success(it, 5.milliseconds, "t1")
            else InternalInstanceResult.Failure(it, 5.milliseconds, InstanceError.Timeout, "t1")
        }),
        "l1", emptyMap(), emptyMap(), CustomProperties(), null, AdConfiguration(autoRefresh, impressionTimeout),
    )

/** Answers each call with the next scripted result (the last one repeats) and records when it was called. */
internal class FakeWaterfall(vararg results: () -> Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) :
    ResolveWaterfallInterface {
    // The script needs at least one entry, because with an empty script the first call throws.
    private val script = results.toMutableList()
    val calls = mutableListOf<Long>()
    // Removes the head while more than one entry remains, so FakeWaterfall(a, b) answers a, b, b,
    // b. Each entry runs per call, and the SystemClock uptime, which Robolectric's clock controls,
    // is recorded after it runs.
    override suspend fun invoke(bidResults: BidResult, customProperties: CustomProperties) =
        (if (script.size > 1) script.removeAt(0) else script[0])().also { calls += SystemClock.uptimeMillis() }
}

/**
 * Gives FakeWaterfall a function producing a filled Success. The adapter must be a Loadable or
 * null, or the cast throws ClassCastException when that function runs.
 */
internal fun fill(adapter: Any?, result: InternalLoadResult = loadResult(true)) =
    { Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>(ResolveWaterfallResult.Success(result, adapter as Loadable?)) }

/**
 * The answer for a waterfall request that hit a socket timeout.
 */
internal val requestFailed = { Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>(ResolveWaterfallResult.Failure(HttpError.SocketTimeout)) }

internal fun getBids(application: Application): GetBidsDefault {
    // partners lives on a shared object, so it is emptied on each call to keep earlier tests'
    // partners out.
    SessionParamsRepositoryDefault.partners = emptyList()
    return GetBidsDefault.create(
        "p1", SessionParamsRepositoryDefault, InterstitialBidderAdapterFactory(), InterstitialServerBidderAdapterFactory(),
        CachingMediationNetworkWrapperProvider(ConsentInformationRepository()),
        object : CMPEnrichedConsentRepository { override suspend fun get() = CMPEnrichedConsent(null, null, null, null) },
        clock, application, WeakReference<Activity?>(null), "id",
    )
}

/** The real notifier chain; the events it sends land in [notifications]. */
internal class Notifications(adType: AdType) : NotifierRepository {
    val notifications = LinkedBlockingQueue<String>()
    /**
     * Returns null when no event arrives within 5 s.
     */
    fun next(): String? = notifications.poll(5, TimeUnit.SECONDS)
    /**
     * Every send succeeds, and the event's value is queued before success is returned.
     */
    override suspend fun send(event: NotificationEvent, payload: NotificationPayload): Either<HttpError, Unit> =
        Either.Success<HttpError, Unit>(Unit).also { notifications.put(event.value) }

    /**
     * The real notifier stack with this object as its repository, so every notification sent
     * through provider ends up in the queue.
     */
    val provider = AdNotifierProvider(
        NotifierService(
            NotificationPayloadFactory("p1", adType, testAppDetails, UserPropertiesService(), SessionParamsRepositoryDefault,
                object : DeviceProvider { override suspend fun get() = testDevice }),
            this, StatsRepository(SessionParamsRepositoryDefault, clock), true, "id",
        ),
        clock,
    )
}

/**
 * Tests compare these strings as exact lists, so each format matters; prebidding is ignored and
 * never appears.
 */
internal class RecordingListener : Banner.Listener, Interstitial.Listener, Rewarded.Listener {
    val events = mutableListOf<String>()
    override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
    /**
     * Ends in true when a LoadResult came with the error, for example failed:NoFill:true.
     */
    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed:$loadError:${loadResult != null}" }
    override fun onPrebiddingFinished(prebiddingResult: PrebiddingResult) = Unit
    override fun onShowed() { events += "showed" }
    override fun onClicked() { events += "clicked" }
    override fun onDismissed() { events += "dismissed" }
    override fun onFailedToShow(showError: ShowError) { events += "showError:$showError" }
    override fun onImpression(impressionData: ImpressionData) { events += "impression:${impressionData.networkName}" }
    override fun onNetworkImpression(loadResult: LoadResult) { events += "networkImpression" }
    override fun onEarnedReward() { events += "reward" }
}

/**
 * ready drives isReady, and destroyed and shown record calls. The show and reward listeners are
 * kept so tests can fire them by hand. load does nothing, and the load listener is dropped.
 */
internal class FakeAdapter(var ready: Boolean = true, private val bannerView: View? = null) : RewardedAdapter, BannerAdapter {
    var destroyed = false
    var shown = 0
    private var shows: AdapterShowListener? = null
    override val showListener get() = shows
    var reward: RewardListener? = null
    /**
     * Throws NullPointerException when the adapter was built without a view, so only banner tests
     * pass one.
     */
    override val view: View get() = bannerView!!
    override val networkImpressionAware = false
    override fun setShowListener(showListener: AdapterShowListener?) { shows = showListener }
    override fun setRewardListener(rewardListener: RewardListener?) { reward = rewardListener }
    override fun setLoadListener(loadListener: AdapterLoadListener?) = Unit
    override fun load() = Unit
    override fun destroy() { destroyed = true }
    override fun isReady() = ready
    override fun show(activity: Activity) { shown++ }
}
