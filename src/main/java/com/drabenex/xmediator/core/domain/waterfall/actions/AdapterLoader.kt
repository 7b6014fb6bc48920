/*
 * Loads one waterfall instance. It resolves the network wrapper from the classname, then on the
 * main thread creates the adapter, registers a listener, calls load and waits for the callback
 * within the instance timeout. Every result carries the time since start and a short track id. The
 * adapter is returned only on success; on failure it is destroyed here.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Loads one waterfall instance: creates its adapter through the network named by the classname and
 * waits for the first load callback, at most the instance's timeout.
 */
internal class AdapterLoader(
    private val uuid: String,
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val coroutineDispatcher: CoroutineDispatchers,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val loadableFactory: LoadableFactory,
    private val timeProvider: TimeProvider,
) {
    suspend fun load(config: WaterfallAdapterConfiguration): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> {
        // A short random id that ties this attempt's log line and its result together.
        val trackId = UUID.randomUUID().short()
        val start = timeProvider.nowInMilliseconds()
        // Measures from start when it is called, so a failure at any step reports the time spent
        // up to that point.
        val failure = { e: AdapterLoadError ->
            error(AdapterLoadResult.Failure(e, Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start), trackId))
        }
        XMediatorLogger.debug(Category.waterfall) { "[$uuid] Loading ${config.name} (${config.classname}), trackId: $trackId" }

        // An unknown or unavailable network fails at once, before any thread switch or adapter
        // creation.
        val wrapper = when (val result = mediationNetworkWrapperProvider.get(config.classname)) {
            is Either.Error -> return failure(result.error)
            is Either.Success -> result.value
        }
        // Adapters and their SDKs are created and driven on the main thread.
        return withContext(coroutineDispatcher.main) {
            // A creation error returns with no adapter to destroy.
            val loadable = when (val result = loadableFactory.create(wrapper, config.params, application, activityWeakReference)) {
                is Either.Error -> return@withContext failure(result.error)
                is Either.Success -> result.value
            }
            // withTimeoutOrNull gives null when the time runs out, and that null becomes a Timeout
            // error. For example, with a 3000 ms timeout and no callback, the load fails after
            // about 3000 ms.
            val loaded = withTimeoutOrNull(config.timeout.inMilliseconds()) {
                wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { continuation ->
                    loadable.setLoadListener(object : AdapterLoadListener {
                        override fun onLoaded() = continuation.resume(success(Unit))
                        override fun onFailedToLoad(adapterLoadError: AdapterLoadError) =
                            continuation.resume(error(adapterLoadError))
                    })
                    loadable.load()
                }
            } ?: error(AdapterLoadError.Timeout)
            // Cleared on every outcome, including a timeout, so the adapter no longer holds this
            // listener.
            loadable.setLoadListener(null)
            when (loaded) {
                is Either.Success -> success(
                    AdapterLoadResult.Success(loadable, Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - start), trackId)
                )
                is Either.Error -> {
                    // A failed or timed-out adapter is destroyed here; only a loaded one goes to
                    // the caller, which then owns it.
                    loadable.destroy()
                    failure(loaded.error)
                }
            }
        }
    }
}
