/*
 * Wires the ad SDK's object graph by hand. A single object holds process-wide services as lazily
 * built properties and offers factory methods that build per-ad objects around them. initialize
 * must run first, since it stores the application, app key, client version and HTTP client that
 * most lazy builders read; touching those properties earlier throws. Each createBanner,
 * createInterstitial or createRewarded call builds a fresh id, notifier service, waterfall
 * resolver and bid fetcher, while repositories, APIs, dispatchers and the buffer service are
 * shared by every ad. Feature toggles are read when a value is built, so objects already built
 * keep the choice made at that time.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen
import com.drabenex.xmediator.core.domain.initialization.InitializationRequestFactory
import com.drabenex.xmediator.core.domain.initialization.Initialize
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.infrastructure.api.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreRemoteConfigRepository
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.RulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorsRepository
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.BannerServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.AppStatusProviderDefault
import com.drabenex.xmediator.core.infrastructure.providers.DeviceProviderDefault
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryWithCircuitBreaker
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.short

import android.os.SystemClock

import com.google.gson.Gson

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Process-wide container. The default lazy delegate is synchronized, so each shared property is
 * built at most once, even when first accessed from several threads at once. Once built it is
 * never rebuilt, even if initialize runs again.
 */
@Suppress("TooManyFunctions")
internal object DIComponent {

    /**
     * Set by initialize. Reading it earlier throws UninitializedPropertyAccessException, and
     * isInitialized reports whether it has been set.
     */
    internal lateinit var appKey: String

    /**
     * Optional value passed through unchanged into the app details, so it may be null there.
     */
    private var clientVersion: String? = null

    /**
     * Backing field for application; null until initialize stores it.
     */
    private var nullableApplication: Application? = null

    /**
     * Read only when the Retrofit instance is first built, so a client passed to a later
     * initialize call is ignored once any API exists.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Non-null view of the stored application. Any lazy builder that reads it before initialize
     * throws IllegalStateException with the message below.
     */
    internal val application: Application
        get() = checkNotNull(nullableApplication) {
            "Application should not be null. Make sure to call XMediator.initialize() before requesting any ads."
        }

    /**
     * Must run before any ad is created. It stores the inputs on this object and, when device
     * properties are enabled, initializes the stats repository with the application.
     */
    fun initialize(
        application: Application,
        appKey: String,
        clientVersion: String?,
        okHttpClient: OkHttpClient,
    ) {
        // Assigned first so that lazy builders reached from this method can already read
        // application.
        this.nullableApplication = application
        this.appKey = appKey
        this.clientVersion = clientVersion
        this.okHttpClient = okHttpClient
        // The toggle is read on every call. With the flag on, the stats repository is created
        // here; otherwise it is built on first use.
        if (XMediatorToggles.devicePropertiesEnabled) {
            statsRepository.initialize(application)
        }
    }

    /**
     * Checks only the app key, so it turns true after the first initialize call and stays true.
     */
    fun isInitialized() = ::appKey.isInitialized

    internal val userPropertiesService by lazy { createUserPropertiesService() }
    internal val consentRepository by lazy { createConsentRepository() }
    /**
     * Built from the application and the shared consent repository, and handed to both waterfall
     * requests and bid fetching.
     */
    private val cmpEnrichedConsentRepository by lazy { createCmpEnrichedConsentRepository() }
    private val bundleId by lazy { createBundleId() }
    internal val appVersion by lazy { createAppVersion() }
    /**
     * Built once on first use, so appKey and clientVersion must already be set; values from a
     * later initialize do not reach it.
     */
    private val appDetails by lazy {
        AppDetails(
            appKey = appKey,
            platform = "android",
            sdkVersion = "1.9.0",
            bundleId = bundleId,
            appVersion = appVersion,
            clientVersion = clientVersion,
        )
    }

    private val coroutineDispatchers by lazy { createCoroutineDispatchers() }

    /**
     * Shared by initialization, waterfall resolution and notification, so all of them record into
     * the same statistics store.
     */
    private val statsRepository by lazy { createStatsRepository() }

    /**
     * Wall-clock time, used where timestamps must match real dates, such as statistics and error
     * reports.
     */
    internal val standardClockTimeProvider by lazy { createStandardClockTimeProvider() }
    /**
     * Uptime-based time, used for measuring durations and for the circuit breaker.
     */
    private val uptimeClockTimeProvider by lazy { createUptimeClockTimeProvider() }

    private val errorsRepository by lazy { createErrorsRepository() }
    private val rulesRepository by lazy { createRulesRepository() }
    private val errorAttributionService by lazy { createErrorAttributionService() }

    private val errorMessageBuilder by lazy { createErrorMessageBuilder() }
    private val errorReportFactory by lazy { createErrorReportFactory() }

    /**
     * One scope for error sending and ANR handling. Its supervisor job keeps one failing child
     * from cancelling the others.
     */
    private val errorHandlingScope by lazy { createErrorHandlingScope() }
    private val crashHandler by lazy { createCrashHandler() }
    private val anrHandler by lazy { createAnrHandler() }

    private val cachingMediationNetworkWrapperProvider by lazy { createCachingMediationNetworkWrapperProvider() }

    /**
     * Built on first API use and shared by all four API interfaces below, so they all reach the
     * same host through the same HTTP client.
     */
    private val retrofit by lazy { createRetrofit() }
    private val initializationApi by lazy { createInitializationApi() }
    private val waterfallApi by lazy { createWaterfallApi() }
    private val notifierApi by lazy { createNotifierApi() }
    private val errorReportsApi by lazy { createErrorReportsApi() }

    /**
     * Public so other code can read the advertising identifier provider; the device providers wrap
     * it.
     */
    val xIfaProvider by lazy { createXIfaProvider() }

    private val prebidPartnersRepository by lazy { createPrebidPartnersRepository() }
    private val initializationRepository by lazy { createInitializationRepository() }
    private val waterfallCache by lazy { createWaterfallCache() }
    /**
     * Needs the application, so it can only be built after initialize. The circuit breaker check,
     * the config parser and Initialize all use this single instance.
     */
    private val remoteConfigRepository by lazy { createRemoteConfigRepository() }
    /**
     * Parsed once, so later changes to the stored config do not affect a breaker already built in
     * this process.
     */
    private val circuitBreakerConfig by lazy { createCircuitBreakerConfig() }

    private val waterfallRepositoryDefault by lazy { createWaterfallRepositoryDefault() }
    /**
     * Null when no circuit breaker config can be read. The getter below asks for it only when the
     * key is present.
     */
    private val waterfallRepositoryWithCircuitBreaker by lazy { createWaterfallRepositoryWithCircuitBreaker() }
    private val notifierRepository by lazy { createNotifierRepository() }

    private val deviceProvider by lazy { createDeviceProvider() }
    private val appStatusProvider by lazy { createAppStatusProvider() }

    /**
     * A single buffer service shared by Initialize and every fullscreen ad.
     */
    private val bufferService by lazy { AdBufferService(coroutineDispatchers, application) }

    internal val initializer by lazy { createInitializer() }

    /**
     * Evaluated on each access, so each consumer keeps the clock chosen when it was constructed:
     * the wall clock if the latency fix is disabled, uptime otherwise.
     */
    internal val timeMeasurementTimeProvider: TimeProvider
        get() = if (XMediatorToggles.isLatencyFixDisabled) standardClockTimeProvider else uptimeClockTimeProvider

    // The circuit breaker repository is only used when enabled and configured remotely.
    private val waterfallRepository: WaterfallRepository
        get() =
            if (XMediatorToggles.isCircuitBreakerEnabled && remoteConfigRepository.hasKey("circuit_breaker")) {
                // The breaker wraps the default repository, so it shares the same API and
                // waterfall cache.
                waterfallRepositoryWithCircuitBreaker!!
            } else {
                // Used whenever the toggle is off or the remote config lacks the key.
                waterfallRepositoryDefault
            }

    /**
     * Read only when Retrofit is first built. With the toggle on, the host comes from
     * HostSupplier; otherwise the fixed mediation host is used.
     */
    private val xMediatorHost: String
        get() = if (XMediatorToggles.xmediatorX3MHostDisabled) HostSupplier.getHost() else "https://mediation.example"

    /**
     * Builds a new Initialize on each call, with its own request factory and error sender that
     * carry the given test and verbose flags. The activity is held only through a weak reference,
     * so the initializer does not keep it alive; everything else comes from the shared singletons.
     */
    fun createInitialize(
        activity: Activity,
        test: Boolean,
        verbose: Boolean,
    ) = Initialize(
        coroutineDispatchers = coroutineDispatchers,
        initializationRequestFactory =
            InitializationRequestFactory(
                test,
                verbose,
                appDetails,
                deviceProvider,
                appStatusProvider,
            ),
        mediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        initializationRepository = initializationRepository,
        application = activity.application,
        activityWeakReference = WeakReference(activity),
        timeProvider = timeMeasurementTimeProvider,
        statsRepository = statsRepository,
        userPropertiesService = userPropertiesService,
        crashHandler = crashHandler,
        anrHandler = anrHandler,
        sendErrors =
            SendErrors(
                errorHandlingScope = errorHandlingScope,
                errorsRepository = errorsRepository,
                errorMessageBuilder = errorMessageBuilder,
                errorReportsApi = errorReportsApi,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = deviceProvider,
                appStatusProvider = appStatusProvider,
                test = test,
                verbose = verbose,
            ),
        appLifecycleLogger = AppLifecycleLogger(),
        consentRepository = consentRepository,
        adBufferService = bufferService,
        remoteConfigRepository = remoteConfigRepository,
        waterfallCache = waterfallCache,
    )

    /**
     * Builds one banner with its own random id. Every per-banner helper below is tagged with that
     * id, so logs, notifications and timers can be matched to this banner.
     */
    fun createBanner(
        context: Context,
        placementId: String,
        bannerSize: Banner.Size,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Banner {
        // The application context must be an Application; otherwise creation fails at once with
        // IllegalStateException.
        val application =
            context.applicationContext as? Application
                ?: error("XMediator Banner context must be an Activity or Application!")
        // Only an Activity context yields an activity. An Application context leaves it null, and
        // the weak reference below then holds null.
        val activity =
            if (context is Activity) {
                context
            } else {
                null
            }

        val activityReference = WeakReference(activity)
        // The id comes from short() on a random UUID and is reused for the logger, notifier,
        // waterfall, timer and bids.
        val uuid = UUID.randomUUID().short()

        val adTypeLogger = AdTypeLogger(AdType.BANNER.longName, uuid)

        val notifierService = createNotifierService(placementId, AdType.BANNER, uuid)
        // Null turns off retry backoff for banners; otherwise the session's retry settings are
        // passed on.
        val backoff = if (XMediatorToggles.bannerExponentialBackoffDisabled) null else SessionParamsRepositoryDefault.retryLoad

        // Uses the application context rather than the given context, so the inflater does not
        // hold on to an activity.
        val embeddableInflater = EmbeddableInflaterDefault(context.applicationContext, bannerSize)

        val resolveWaterfall =
            createResolveWaterfall(
                placementId = placementId,
                adType = AdType.BANNER,
                uuid = uuid,
                test = test,
                verbose = verbose,
                application = application,
                activityWeakReference = activityReference,
                bannerSize = bannerSize,
                notifierService = notifierService,
            )

        // Main-thread context for the autorefresh timer. The supervisor job means a failing timer
        // job does not cancel the others.
        val timerScope = SupervisorJob() + coroutineDispatchers.main
        val timer = Timer(timerScope, name = "Autorefresh", bannerUuid = uuid)
        val bannerLifecycleHandler = BannerLifecycleHandler()

        // The inflater and the waterfall keep the requested size. Only the client-side bidder
        // factory gets this checked size, which is Phone whenever app bidder sizes are off,
        // whatever size was requested.
        val checkedBannerSize = getBannerSize(bannerSize)

        val getBidsDefault =
            createGetBidsDefault(
                placementId,
                BannerBidderAdapterFactory(checkedBannerSize),
                BannerServerBidderAdapterFactory(),
                application,
                activityReference,
                uuid,
            )
        // Pairs the notifier with the measurement clock, so notification timings use the same
        // clock as the waterfall.
        val notifierProvider = AdNotifierProvider(notifierService, timeMeasurementTimeProvider)

        // Autorefresh starts as Never, and the timer is passed in so the banner can start
        // refreshing later.
        return Banner(
            placementId = placementId,
            uuid = uuid,
            embeddableInflater = embeddableInflater,
            resolveWaterfall = resolveWaterfall,
            autorefreshTimer = timer,
            autoRefreshTime = AutorefreshTime.Never,
            bannerLifecycleHandler = bannerLifecycleHandler,
            coroutineDispatchers = coroutineDispatchers,
            getBidsDefault = getBidsDefault,
            retryLoad = backoff,
            adNotifierProvider = notifierProvider,
            adTypeLogger = adTypeLogger,
        )
    }

    /**
     * Shared builder for interstitial and rewarded ads. Unlike the banner, it creates no timer,
     * inflater or retry backoff, and every instance it returns uses the shared buffer service.
     */
    @Suppress("LongParameterList")
    private fun createFullscreen(
        adType: AdType,
        context: Context,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Fullscreen {
        // Same rule as banners: a context whose application context is not an Application fails
        // with IllegalStateException naming the ad type.
        val application = context.applicationContext as? Application ?: error("XMediator ${adType.longName} context must be an Activity or Application!")
        // A non-Activity context gives a null activity, which the weak reference then holds.
        val activity = context as? Activity

        val activityReference = WeakReference(activity)
        val uuid = UUID.randomUUID().short()

        val adTypeLogger = AdTypeLogger(adType.longName, uuid)

        val notifierService = createNotifierService(placementId, adType, uuid)
        val resolveWaterfall =
            createResolveWaterfall(
                placementId = placementId,
                adType = adType,
                uuid = uuid,
                test = test,
                verbose = verbose,
                application = application,
                activityWeakReference = activityReference,
                notifierService = notifierService,
            )

        // The bidder factories are chosen from the ad type.
        val getBidsDefault = createFullscreenBids(placementId, adType, application, activityReference, uuid)
        val notifierProvider = AdNotifierProvider(notifierService, timeMeasurementTimeProvider)

        return Fullscreen(
            uuid = uuid,
            placementId = placementId,
            adType = adType,
            resolveWaterfall = resolveWaterfall,
            dispatchers = coroutineDispatchers,
            getBidsDefault = getBidsDefault,
            adTypeLogger = adTypeLogger,
            adNotifierProvider = notifierProvider,
            adBufferService = bufferService,
        )
    }

    /**
     * Internal, so code elsewhere in the module can build a bid fetcher for a fullscreen type with
     * its own id and activity.
     */
    internal fun createFullscreenBids(
        placementId: String,
        adType: AdType,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
        uuid: String,
    ): GetBidsDefault =
        createGetBidsDefault(
            placementId,
            getBidderAdapter(adType),
            getServerBidderAdapter(adType),
            application,
            activityWeakReference,
            uuid,
        )

    fun createInterstitial(
        context: Context,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Interstitial =
        Interstitial(
            fullscreen = createFullscreen(AdType.INTERSTITIAL, context, placementId, test, verbose),
        )

    fun createRewarded(
        context: Context,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Rewarded =
        Rewarded(
            fullscreen = createFullscreen(AdType.REWARDED, context, placementId, test, verbose),
        )

    /**
     * Only INTERSTITIAL is matched; every other type, BANNER included, maps to the rewarded
     * factory.
     */
    private fun getBidderAdapter(adType: AdType): BidderAdapterFactory =
        when (adType) {
            AdType.INTERSTITIAL -> InterstitialBidderAdapterFactory()
            else -> RewardedBidderAdapterFactory()
        }

    /**
     * Mirrors the client-side choice: INTERSTITIAL gets the interstitial server factory and any
     * other type gets the rewarded one.
     */
    private fun getServerBidderAdapter(adType: AdType): ServerBidderAdapterFactory =
        when (adType) {
            AdType.INTERSTITIAL -> InterstitialServerBidderAdapterFactory()
            else -> RewardedServerBidderAdapterFactory()
        }

    /**
     * Builds the waterfall resolver for one ad from three parts: a request factory that gathers
     * app, device, session, consent and user data; an adapter loader that builds the loadable for
     * the ad type; and the repository chosen at this moment.
     */
    @Suppress("LongParameterList", "LongMethod")
    internal fun createResolveWaterfall(
        placementId: String,
        adType: AdType,
        uuid: String,
        test: Boolean,
        verbose: Boolean,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
        bannerSize: Banner.Size? = null,
        notifierService: NotifierService,
    ): ResolveWaterfall {
        // bannerSize is null for fullscreen ads and is passed on as is.
        val requestFactory =
            WaterfallRequestFactory(
                placementId = placementId,
                adType = adType,
                test = test,
                verbose = verbose,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                appDetails = appDetails,
                deviceProvider = deviceProvider,
                statsRepository = statsRepository,
                userPropertiesService = userPropertiesService,
                appStatusProvider = appStatusProvider,
                bannerSize = bannerSize,
                cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
            )

        // Loads network adapters through the shared caching provider, so wrappers are reused
        // across ads.
        val adapterLoader =
            AdapterLoader(
                uuid = uuid,
                mediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
                coroutineDispatcher = coroutineDispatchers,
                application = application,
                activityWeakReference = activityWeakReference,
                loadableFactory =
                    when (adType) {
                        // A banner without a size fails here with IllegalStateException. The when
                        // has no else, so it covers every AdType.
                        AdType.BANNER -> BannerLoadableFactory(checkNotNull(bannerSize) { "Banner size should not be null" })
                        AdType.INTERSTITIAL -> InterstitialLoadableFactory()
                        AdType.REWARDED -> RewardedLoadableFactory()
                    },
                timeProvider = timeMeasurementTimeProvider,
            )

        // The repository getter is read here, so this resolver keeps whichever repository, breaker
        // or default, was chosen now. The populate-extras toggle is likewise fixed at creation.
        return ResolveWaterfall(
            placementId = placementId,
            waterfallRequestFactory = requestFactory,
            repository = waterfallRepository,
            adapterLoader = adapterLoader,
            dispatchers = coroutineDispatchers,
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            notifierService = notifierService,
            shouldPopulateExtras = XMediatorToggles.isPopulateExtrasEnabled,
            adType = adType,
        )
    }

    /**
     * Session params serve as the bid configuration, and the consent enrichment and measurement
     * clock are the shared ones.
     */
    private fun createGetBidsDefault(
        placementId: String,
        bidderAdapterFactory: BidderAdapterFactory,
        serverBidderAdapterFactory: ServerBidderAdapterFactory,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
        uuid: String,
    ) = GetBidsDefault.create(
        placementId = placementId,
        configuration = SessionParamsRepositoryDefault,
        bidderAdapterFactory = bidderAdapterFactory,
        serverBidderAdapterFactory = serverBidderAdapterFactory,
        cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
        cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
        timeProvider = timeMeasurementTimeProvider,
        application = application,
        activityWeakReference = activityWeakReference,
        uuid = uuid,
    )

    /**
     * Builds the tracking service for one ad. The tracking toggle is read at creation, so changing
     * it affects only ads created afterwards.
     */
    @Suppress("LongParameterList")
    internal fun createNotifierService(
        placementId: String,
        adType: AdType,
        uuid: String,
    ): NotifierService {
        // Creates its own device provider around the shared advertising id provider instead of
        // reusing the deviceProvider singleton.
        val notificationPayloadFactory =
            NotificationPayloadFactory(
                placementId = placementId,
                adType = adType,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = DeviceProviderDefault(xIfaProvider),
            )

        // All notifier services post through the one shared notifier repository and record into
        // the shared stats store.
        return NotifierService(
            notificationPayloadFactory = notificationPayloadFactory,
            notifierRepository = notifierRepository,
            statsRepository = statsRepository,
            trackingEnabled = XMediatorToggles.trackingEnabled,
            uuid = uuid,
        )
    }

    // Bidders get the phone size unless app bidder sizes are enabled.
    private fun getBannerSize(bannerSize: Banner.Size) = if (!XMediatorToggles.bannerAppBidderSizeEnabled) Banner.Size.Phone else bannerSize

    private fun createUserPropertiesService() = UserPropertiesService()

    private fun createConsentRepository() = ConsentInformationRepository()

    /**
     * Needs the application, so it can only be built after initialize.
     */
    private fun createCmpEnrichedConsentRepository() = LocalCMPEnrichedConsentRepository(application, consentRepository)

    /**
     * The package name serves as the bundle id in the app details.
     */
    private fun createBundleId(): String = application.packageName

    /**
     * Flag 0 asks for no extra package info, and a null version name becomes an empty string.
     */
    private fun createAppVersion(): String =
        application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""

    private fun createCoroutineDispatchers() = CoroutineDispatchers()

    /**
     * Uses the wall clock, so stored statistics carry real timestamps rather than uptime values.
     */
    private fun createStatsRepository() = StatsRepository(SessionParamsRepositoryDefault, standardClockTimeProvider)

    private fun createStandardClockTimeProvider(): TimeProvider =
        object : TimeProvider {
            override fun nowInMilliseconds() = System.currentTimeMillis()
        }

    // Monotonic: not moved by changes of the wall clock.
    private fun createUptimeClockTimeProvider(): TimeProvider =
        object : TimeProvider {
            // uptimeMillis stops during deep sleep, so a duration that spans sleep comes out
            // shorter than wall time.
            override fun nowInMilliseconds() = SystemClock.uptimeMillis()
        }

    private fun createErrorsRepository() = ErrorsRepository(application)

    private fun createRulesRepository() = RulesRepository()

    private fun createErrorAttributionService() = ErrorAttributionService(rulesRepository)

    private fun createErrorMessageBuilder() = ErrorMessageBuilder()

    /**
     * Error reports are stamped with wall-clock time.
     */
    private fun createErrorReportFactory() = ErrorReportFactory(standardClockTimeProvider)

    private fun createErrorHandlingScope() = CoroutineScope(SupervisorJob() + coroutineDispatchers.io)

    /**
     * Crashes and ANRs share the report factory, attribution rules and errors repository, so both
     * land in the same store.
     */
    private fun createCrashHandler() = CrashHandler(errorReportFactory, errorAttributionService, errorsRepository)

    /**
     * Unlike the crash handler, the ANR handler also receives the shared error scope.
     */
    private fun createAnrHandler() = AnrHandler(errorReportFactory, errorAttributionService, errorsRepository, errorHandlingScope)

    /**
     * The provider receives the consent repository, and one instance is shared by initialization,
     * adapter loading and bidding.
     */
    private fun createCachingMediationNetworkWrapperProvider() = CachingMediationNetworkWrapperProvider(consentRepository)

    /**
     * Retrofit requires a base URL that ends in a slash, so one is appended when missing: a host
     * ending in /v1 becomes /v1/. Building before initialize fails on the null client with
     * IllegalStateException.
     */
    private fun createRetrofit(): Retrofit =
        Retrofit.Builder()
            .baseUrl(xMediatorHost.let { if (it.endsWith("/")) it else "$it/" })
            .client(checkNotNull(okHttpClient) { "XMediator.initialize() must run before any request" })
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * Each API is a Retrofit proxy created from the one shared instance.
     */
    private fun createInitializationApi(): InitializationApi = retrofit.create(InitializationApi::class.java)

    private fun createWaterfallApi(): WaterfallApi = retrofit.create(WaterfallApi::class.java)

    private fun createNotifierApi(): NotifierApi = retrofit.create(NotifierApi::class.java)

    private fun createErrorReportsApi(): ErrorReportsApi = retrofit.create(ErrorReportsApi::class.java)

    private fun createXIfaProvider() = XIfaProvider(application)

    // The prebid partners are the session's bidding partners.
    private fun createPrebidPartnersRepository() = SessionParamsRepositoryDefault

    /**
     * Initialization requests go through the shared initialization API.
     */
    private fun createInitializationRepository() = InitializationRepositoryDefault(initializationApi)

    private fun createWaterfallCache() = WaterfallCache()

    private fun createRemoteConfigRepository() = DataStoreRemoteConfigRepository(application)

    /**
     * Returns null when the key is absent, and then no breaker is built.
     */
    private fun createCircuitBreakerConfig(): CircuitBreakerConfigurationDTO? =
        remoteConfigRepository.get("circuit_breaker")?.let {
            // The stored value is turned into a JSON tree and read back as the DTO type, which
            // converts whatever object the store returns into the typed config.
            Gson().run { fromJson(toJsonTree(it), CircuitBreakerConfigurationDTO::class.java) }
        }

    /**
     * The default repository and the breaker share this cache, and the same cache is also given to
     * Initialize.
     */
    private fun createWaterfallRepositoryDefault() = WaterfallRepositoryDefault(waterfallApi, waterfallCache)

    /**
     * Uses the uptime clock, so breaker timing is not thrown off by changes to the wall clock.
     */
    private fun createWaterfallRepositoryWithCircuitBreaker(): WaterfallRepository? =
        circuitBreakerConfig?.let { WaterfallRepositoryWithCircuitBreaker(waterfallRepositoryDefault, it, uptimeClockTimeProvider) }

    private fun createNotifierRepository() = NotifierRepositoryDefault(notifierApi)

    /**
     * Shared device provider for initialization, waterfall requests and error reports.
     */
    private fun createDeviceProvider() = DeviceProviderDefault(xIfaProvider)

    private fun createAppStatusProvider() = AppStatusProviderDefault()

    private fun createInitializer() = Initializer()
}
