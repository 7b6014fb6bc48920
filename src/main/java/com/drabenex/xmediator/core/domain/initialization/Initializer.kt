/*
 * Runs SDK initialization from an activity and answers repeated calls from stored state. Each call
 * first swaps in a fresh remote logging appender. It then does one of four things: rejects a
 * different app key, replays a stored success, reruns only the mediation network step, or runs the
 * full setup (DI, HTTP client, logger metadata, device properties, strict mode) on an IO
 * coroutine. InitializationState holds the flags and results shared across calls. The callbacks
 * handed to the DI-built initializer record results into that state before forwarding them, which
 * is what makes later replays and retries possible.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.logger.LoggerRepository
import com.drabenex.xmediator.core.domain.logger.RemoteLoggingAppenderWrapper
import com.drabenex.xmediator.core.domain.logger.SharedPreferencesLoggerRepository
import com.drabenex.xmediator.core.domain.strictmode.StrictModeService
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptorV2
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.drabenex.xmediator.core.utils.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

internal class Initializer {
    /**
     * Kept per Initializer instance, so the repeated-call rules below apply only to calls made on
     * the same instance.
     */
    private val initializationState = InitializationState()

    /**
     * Holds the appender currently registered with XMediatorLogger, so the next initialize can
     * unregister it before adding its replacement.
     */
    private var remoteLoggerWrapper: RemoteLoggingAppenderWrapper? = null

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // Inside also, the field still refers to the previous wrapper because the assignment
        // happens only after also returns, so the old appender is removed and the new one added.
        remoteLoggerWrapper = buildLoggerWrapper(activity, initSettings, appKey).also {
            remoteLoggerWrapper?.let(XMediatorLogger::removeLoggingAppender)
            XMediatorLogger.addLoggingAppender(it)
        }
        setupLogger()

        // Refreshes the logger wrapper a second time when a result arrives, right before the
        // caller is notified.
        val initCallbackWrapper: (InitResult) -> Unit = {
            setupLogger()
            initCallback(it)
        }

        // True only when an earlier call stored a key and this one differs: initialize("A") then
        // initialize("B") yields ReInit for "B". After a ReInit or RequestFailed result the key is
        // cleared, so a new key is then accepted.
        if (initializationState.initializedWithDifferentKey(appKey)) {
            XMediatorLogger.warning(Category.init) {
                "XMediator was already initialized with a different app key. Ignoring initialization with AppKey: $appKey"
            }
            initCallbackWrapper(InitResult.Error.ReInit)
            return
        }
        // The key is stored before the initialized check, so even a replayed or pending call pins
        // the key.
        initializationState.updateAppKey(appKey)

        // getAndSet returns the previous value, so only the first caller sees false. A later
        // caller gets the stored success and mediation result replayed, or nothing at all while
        // the first run is still pending.
        if (initializationState.getAndSetIsInitialized()) {
            initializationState.executeForPreviousInitialization(
                onResultPresent = {
                    initCallbackWrapper(it)
                    notifyMediationIfNeeded(mediationCallback)
                },
                onResultAbsent = {},
            )
            return
        }

        // This flag is never cleared, so after a failed run resets initialized, later calls skip
        // DI setup and only rerun mediation network initialization.
        if (initializationState.getAndSetInitialSetup()) {
            retryXMediatorInit(
                activity,
                initSettings,
                appKey,
                initCallbackWrapper,
                mediationCallback
            )
            return
        }

        initialSetup(activity, initSettings, appKey, initCallbackWrapper, mediationCallback)
    }

    private fun initialSetup(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // Only checked on the initial setup path, so passing verbose on a retry adds no local
        // appender.
        if (initSettings.verbose) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }

        DIComponent.initialize(
            application = activity.application,
            appKey = appKey,
            clientVersion = initSettings.clientVersion,
            okHttpClient = getOkHttpClient(okHttpClient = OkHttpClientSupplier.getOkHttpClient().invoke())
        )

        // DIComponent.appVersion is read here, after DIComponent.initialize has run above.
        XMediatorLogger.info(Category.init) {
            "Running XMediator 1.9.0 | AppKey: $appKey | AppVersion: ${DIComponent.appVersion} | Client version: ${initSettings.clientVersion}"
        }

        XMediatorLogger.debug(Category.init) {
            "App is in ${getAppVisibility()}"
        }

        // The steps run in sequence because each suspends until done, so logger metadata and the
        // advertising id are set before mediation networks start.
        CoroutineScope(Dispatchers.IO).launch {
            setLoggerMetadata(
                context = activity.applicationContext,
                userId = initSettings.userProperties?.userId
            )
            initializeDeviceProperties(activity)
            initializeStrictModeService()

            initializeMediationNetworks(
                activity = activity,
                initSettings = initSettings,
                initCallback = initCallback,
                mediationCallback = mediationCallback
            )
        }
    }

    /**
     * Reuses the DI graph built during the first setup; only the network initialization is
     * launched again.
     */
    private fun retryXMediatorInit(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        XMediatorLogger.info(Category.init) {
            "Retrying Init XMediator 1.9.0 | AppKey: $appKey | AppVersion: ${DIComponent.appVersion} | Client version: ${initSettings.clientVersion}"
        }

        CoroutineScope(Dispatchers.IO).launch {
            initializeMediationNetworks(activity, initSettings, initCallback, mediationCallback)
        }
    }

    private fun initializeMediationNetworks(
        activity: Activity,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit
    ) {
        // createInitialize returns a function that is invoked at once. The wrapped callbacks
        // update the state first, so a failure reset or stored success is in place before the
        // caller hears about it.
        DIComponent.createInitialize(
            activity = activity,
            test = initSettings.test,
            verbose = initSettings.verbose
        )(
            initSettings = initSettings,
            initCallback = {
                initializationState.updateInitResult(it)
                initCallback(it)
            },
            mediationCallback = {
                initializationState.updateMediationResult(it)
                mediationCallback(it)
            }
        )
    }

    /**
     * Derives a client from the supplied one and adds exactly one response error interceptor,
     * chosen by toggle, plus an in-memory cookie jar that accepts every cookie.
     */
    private fun getOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient =
        okHttpClient
            .newBuilder()
            .apply {
                if (XMediatorToggles.isResponseErrorLoggerV2Enabled) {
                    addInterceptor(ResponseErrorLoggerInterceptorV2())
                } else {
                    addInterceptor(ResponseErrorLoggerInterceptor())
                }
            }
            .cookieJar(
                cookieJar = JavaNetCookieJar(
                    cookieHandler = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
                )
            )
            .build()

    /**
     * coroutineScope suspends until the launched child finishes, so the caller resumes only after
     * the advertising id is stored; a failure in the child propagates out.
     */
    private suspend fun initializeDeviceProperties(activity: Activity) {
        coroutineScope {
            launch { initializeAdvertisingId(activity) }
        }
    }

    /**
     * Any lifecycle state below STARTED, such as CREATED or DESTROYED, is reported as background.
     */
    private fun getAppVisibility(): String =
        if (ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED) {
            "background"
        } else {
            "foreground"
        }

    private fun initializeStrictModeService() {
        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            StrictModeService().initialize()
        }
    }

    internal suspend fun initializeAdvertisingId(activity: Activity) {
        val advertisingId =
            AdvertisingIdRetriever().retrieveAdvertisingId(activity.applicationContext as Application)
        // The retrieved id is stored as a custom device property under the ADS_IFA key at
        // InfoLevel.LOW.
        DeviceProperties.addCustomProperty(key(CustomKey.ADS_IFA) to advertisingId, InfoLevel.LOW)
    }

    internal fun notifyMediationIfNeeded(mediationCallback: (MediationResult) -> Unit) {
        // Does nothing if no mediation result has been recorded yet.
        initializationState.executeIfMediationResult { mediationCallback(it) }
    }

    private suspend fun setLoggerMetadata(context: Context, userId: String?) {
        val deviceCountry = getDeviceCountry(context)
        // An explicit user id takes precedence over the value from the DI xIfa provider.
        val xIfa = userId ?: DIComponent.xIfaProvider.provide()
        XMediatorLogger.setMetadata(Metadata(deviceCountry, xIfa))
    }

    private fun setupLogger() {
        remoteLoggerWrapper?.update()
    }

    private fun buildLoggerWrapper(
        activity: Activity,
        initSettings: InitSettings,
        appKey: String
    ): RemoteLoggingAppenderWrapper {
        val loggerRepository: LoggerRepository = SharedPreferencesLoggerRepository(
            context = activity.applicationContext,
            userId = initSettings.userProperties?.userId,
            appKey = appKey
        )

        return RemoteLoggingAppenderWrapper(loggerRepository)
    }

    /**
     * Below API 24 the deprecated single locale is read; otherwise the first entry of the locale
     * list. A missing configuration or locale yields an empty string.
     */
    private fun getDeviceCountry(context: Context) =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            context.resources.configuration?.locale?.country
        } else {
            context.resources.configuration?.locales?.get(0)?.country
        } ?: ""

    /**
     * Only the two flags are atomics; the key and results are plain fields written from the
     * initialization callbacks.
     */
    private class InitializationState {
        private val initialized = AtomicBoolean(false)
        private var initializingAppKey: String? = null

        private val initialSetup = AtomicBoolean(false)
        private var success: InitResult.Success? = null
        private var mediationResult: MediationResult? = null

        fun getAndSetIsInitialized() = initialized.getAndSet(true)

        fun getAndSetInitialSetup() = initialSetup.getAndSet(true)

        /**
         * False until a key has been stored, so the first call passes with any key.
         */
        fun initializedWithDifferentKey(appKey: String) =
            initializingAppKey != null && appKey != initializingAppKey

        fun updateAppKey(appKey: String) {
            initializingAppKey = appKey
        }

        /**
         * Either failure clears the key and the initialized flag so a later call can run again; a
         * success is kept for replay to later callers.
         */
        fun updateInitResult(initResult: InitResult) {
            when (initResult) {
                InitResult.Error.ReInit,
                InitResult.Error.RequestFailed,
                    -> {
                    initializingAppKey = null
                    initialized.set(false)
                }

                is InitResult.Success -> {
                    success = initResult
                }
            }
        }

        /**
         * Overwritten by each mediation callback, so a replay sees only the latest result.
         */
        fun updateMediationResult(mediationResult: MediationResult) {
            this.mediationResult = mediationResult
        }

        fun executeIfMediationResult(block: (MediationResult) -> Unit) {
            mediationResult?.let {
                block(it)
            }
        }

        fun executeForPreviousInitialization(
            onResultPresent: (InitResult.Success) -> Unit,
            onResultAbsent: () -> Unit,
        ) {
            val success = success
            if (success != null) {
                // We check for not null using simple if because then we can smart cast [success] into [InitResult.Success] type, preventing
                //  [onResultPresent] parameter to receive a nullable type.
                onResultPresent(success)
            } else {
                onResultAbsent()
            }
        }
    }
}
