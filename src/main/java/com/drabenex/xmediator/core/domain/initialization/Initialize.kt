/*
 * Runs the SDK start-up sequence on a background coroutine. It stores consent and user properties,
 * requests the init configuration, and writes the response into the shared session state. It then
 * enables error tracking, reports initialization on the main dispatcher, and initializes every
 * partner network in parallel before reporting mediation results. When the toggle and the response
 * allow it, it finally starts the ad buffer. The steps run in a fixed order inside one launched
 * job, so every callback reaches the caller in sequence.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallCache
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds all collaborators for one start-up. Unless a scope is passed in, its work runs on a scope
 * bound to the io dispatcher.
 */
@Suppress("LongParameterList")
internal class Initialize(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val initializationRequestFactory: InitializationRequestFactory,
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val coroutineScope: CoroutineScope = CoroutineScope(coroutineDispatchers.io),
    private val crashHandler: CrashHandler,
    private val anrHandler: AnrHandler,
    private val sendErrors: SendErrors,
    private val appLifecycleLogger: AppLifecycleLogger,
    private val consentRepository: ConsentInformationRepository,
    private val adBufferService: AdBufferService,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val waterfallCache: WaterfallCache
) {

    /**
     * Returns the launched Job, so callers can cancel or join the whole sequence. initCallback
     * fires once. mediationCallback fires only when the configuration request succeeds.
     */
    operator fun invoke(
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ): Job = coroutineScope.launch {
        // Lifecycle logging is subscribed before anything else, whatever the request's outcome.
        subscribeToAppLifecycle()
        // Consent and user properties are saved before the request is built. They stay saved even
        // if initialization later fails.
        updateConsent(initSettings.consentInformation)
        updateUserProperties(initSettings.userProperties)
        val initializationRequest =
            initializationRequestFactory.build(initSettings.userProperties, initSettings.placementIds)

        // On failure the sequence stops here. Networks are not initialized, the buffer is not
        // started, and mediationCallback is never invoked.
        when (val initResult = fetchInitConfigurations(initializationRequest)) {
            is Either.Error -> {
                XMediatorLogger.error(Category.init) { "Initialization failed: ${initResult.error}" }
                // Callbacks are switched to the main dispatcher because the sequence itself runs
                // on the background scope.
                withContext(coroutineDispatchers.main) {
                    initCallback(initResult.error)
                }
            }
            is Either.Success -> {
                val initResponse = initResult.value
                // Session state and error tracking are set up before success is reported. Code
                // reacting to InitResult.Success therefore already sees the session id, timeouts
                // and partners.
                setupInitConfigurations(initResponse)
                setupErrorTracking()
                XMediatorLogger.info(Category.init) { "Initialization completed" }
                withContext(coroutineDispatchers.main) {
                    initCallback(InitResult.Success)
                }

                // Network initialization starts only after the caller has been told initialization
                // succeeded. Network results arrive later through mediationCallback.
                val result = initializeNetworks(initResponse)
                XMediatorLogger.info(Category.init) { "Mediation networks initialization completed" }
                XMediatorLogger.debug(Category.init) { "Mediation initialization results: $result" }
                withContext(coroutineDispatchers.main) {
                    mediationCallback(result)
                }

                // The buffer starts only when the toggle is on and the response carries a buffer
                // configuration. Otherwise this step does nothing.
                if (XMediatorToggles.isBufferEnabled) {
                    initResponse.bufferConfiguration?.let {
                        adBufferService.start(
                            verbose = initSettings.verbose,
                            test = initSettings.test,
                            activityWeakReference = activityWeakReference,
                            bufferConfiguration = it
                        )
                    }
                }
            }
        }
    }

    /**
     * A null consent leaves whatever the repository already holds untouched.
     */
    private fun updateConsent(consentInformation: ConsentInformation?) {
        consentInformation?.let {
            consentRepository.save(it)
        }
    }

    private suspend fun subscribeToAppLifecycle() {
        appLifecycleLogger.subscribeToLifecycleEvents()
    }

    /**
     * The toggles are read once. Queued errors are sent only if at least one of crash or ANR
     * tracking is enabled. For example, crash on and ANR off still sends errors.
     */
    private fun setupErrorTracking() {
        val crashEnabled = XMediatorToggles.crashTrackingEnabled
        val anrEnabled = XMediatorToggles.anrTrackingEnabled
        if (crashEnabled) crashHandler.enable()
        if (anrEnabled) anrHandler.enable()
        if (crashEnabled || anrEnabled) sendErrors.execute()
    }

    /**
     * Null user properties skip the update and keep the service's current values.
     */
    private fun updateUserProperties(userProperties: UserProperties?) {
        userProperties?.also {
            userPropertiesService.update(it)
        }
    }

    /**
     * Any repository failure collapses into InitResult.Error.RequestFailed. The HTTP error detail
     * only reaches the warning log.
     */
    private suspend fun fetchInitConfigurations(initializationRequest: InitializationRequest): Either<InitResult.Error, InitResponse> {
        XMediatorLogger.debug(Category.init) { "Fetching init configurations: $initializationRequest" }
        return when (val response = initializationRepository.find(initializationRequest)) {
            is Either.Error -> {
                val httpError = response.error
                XMediatorLogger.warning(Category.init) { "Init configurations request failed: $httpError" }
                InitResult.Error.RequestFailed.error()
            }
            is Either.Success -> response.value.success()
        }
    }

    /**
     * Each partner is initialized in its own async child, with its start time captured when the
     * child is created. awaitAll keeps the results in partner order. coroutineScope returns only
     * after every child finishes, and a child that throws fails the whole call.
     */
    private suspend fun initializeNetworks(initResponse: InitResponse): MediationResult =
        coroutineScope {
            MediationResult(
                initResponse.partners.map {
                    async { attemptNetworkInit(it, timeProvider.nowInMilliseconds()) }
                }.awaitAll()
            )
        }

    /**
     * Writes the response into the global SessionParamsRepositoryDefault, which other components
     * read after start-up. It then initializes the local stats store and saves the remote config.
     */
    private suspend fun setupInitConfigurations(initResponse: InitResponse) {
        SessionParamsRepositoryDefault.sessionId = initResponse.sessionId
        SessionParamsRepositoryDefault.initParams =
            InitParams(initResponse.initTimeout, initResponse.auctionTimeout)

        SessionParamsRepositoryDefault.statsParams = StatsParams.fromStats(initResponse.stats)
        SessionParamsRepositoryDefault.partners = initResponse.partners
        // A missing retryLoad keeps the previously stored value rather than clearing it.
        initResponse.retryLoad?.let { SessionParamsRepositoryDefault.retryLoad = it }
        statsRepository.initLocalStore()
        remoteConfigRepository.save(initResponse.remoteConfig)
        // The economic area is forwarded to consent only when the response includes one.
        initResponse.economicArea?.let { consentRepository.updateEconomicArea(it) }

        // The waterfall cache is cleared only under its toggle, after the new session parameters
        // are in place.
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
            waterfallCache.clean()
        }
    }

    /**
     * initTime defaults to the current time, but initializeNetworks passes the time captured when
     * each child started.
     */
    private suspend fun attemptNetworkInit(
        partner: Partner,
        initTime: Long = timeProvider.nowInMilliseconds()
    ): NetworkInitResult {
        // If no wrapper is found for the partner's classname, the lookup error itself becomes the
        // result and no initialization is attempted. Otherwise the wrapper decides, through
        // initIfRequired, whether to run its init.
        val networkWrapperResult =
            when (val wrapperResult = mediationNetworkWrapperProvider.get(partner.classname)) {
                is Either.Error -> wrapperResult.error.error()
                is Either.Success -> wrapperResult.value.initIfRequired(
                    partner.toInitPartner(),
                    application,
                    activityWeakReference
                )
            }

        // The logged duration is the current time minus initTime. For example, a start at 1000 ms
        // and a log at 1250 ms reports 250 ms.
        return NetworkInitResult.create(partner.name, networkWrapperResult)
            .also {
                XMediatorLogger.debug(Category.init) {
                    "Network init result: $it (${timeProvider.nowInMilliseconds() - initTime} ms)"
                }
            }
    }
}
