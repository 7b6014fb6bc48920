/*
 * Resolves one placement's ad waterfall. It counts the request, fetches the waterfall from the
 * repository on the IO dispatcher and records the round-trip latency, then walks the returned
 * configurations in order on the computation dispatcher. Each configuration is marked unused once
 * an earlier one has filled, skipped by its confidence rules, or loaded through the adapter
 * loader. The first successful adapter and its configuration are stored in atomic holders that
 * later configurations check. Per-instance outcomes, tracking extras and stats go into one load
 * result, which is sent to the notifier service and returned with the filled adapter.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.getImpressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds only per-placement dependencies; the mutable state for a resolution is created fresh
 * inside each tryEachConfiguration call, so separate invocations do not share fill state.
 */
internal class ResolveWaterfall(
    private val placementId: String,
    private val waterfallRequestFactory: WaterfallRequestFactory,
    private val repository: WaterfallRepository,
    private val adapterLoader: AdapterLoader,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val uuid: String,
    private val notifierService: NotifierService,
    private val shouldPopulateExtras: Boolean,
    private val adType: AdType,
) : ResolveWaterfallInterface {
    override suspend operator fun invoke(
        bidResults: BidResult,
        customProperties: CustomProperties
    ): Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success> {
        // The count is incremented before the fetch, so a request is counted even when the
        // repository returns an error.
        statsRepository.incrementRequestCount(placementId)
        // Read after the increment, so the stats passed to the request factory already include
        // this request.
        val stats = statsRepository.getAdStats(placementId, adType)
        val waterfallConfiguration = fetchWaterfallConfigurations(bidResults, customProperties, stats)
        // Only the repository fetch can produce a Failure; once a waterfall is found the result is
        // always Success, even if no instance fills.
        return when (waterfallConfiguration) {
            is Either.Error -> error(waterfallConfiguration.error)
            is Either.Success -> success(resolveWaterfall(waterfallConfiguration.value, customProperties))
        }
    }

    private suspend fun fetchWaterfallConfigurations(
        bidResults: BidResult,
        customProperties: CustomProperties,
        stats: Map<String, Any>,
    ): Either<ResolveWaterfallResult.Failure, Waterfall> = withContext(dispatchers.io) {

        val request = createWaterfallRequest(bidResults, customProperties, stats)
        // Timing wraps only repository.find, not request building, and the latency is recorded
        // whether the find succeeds or fails.
        val before = timeProvider.nowInMilliseconds()
        val result = repository.find(request)
        val after = timeProvider.nowInMilliseconds()
        statsRepository.addRequestRoundTripLatency(after - before)
        when (result) {
            is Either.Error -> error(ResolveWaterfallResult.Failure(result.error))
            is Either.Success -> success(result.value)
        }
    }

    private suspend fun resolveWaterfall(
        waterfall: Waterfall,
        customProperties: CustomProperties
    ): ResolveWaterfallResult.Success = withContext(dispatchers.computation) {
        XMediatorLogger.info(Category.waterfall) { waterfall.info() }
        XMediatorLogger.debug(Category.waterfall) { waterfall.debug() }
        tryEachConfiguration(waterfall, customProperties)
    }

    private suspend fun tryEachConfiguration(
        waterfall: Waterfall,
        customProperties: CustomProperties
    ): ResolveWaterfallResult.Success {

        // These holders are shared across the per-instance calls: resolveInstance reads
        // successAdapter to stop further loads, and tryConfig writes both fields plus the attempt
        // position in results.
        val successAdapter = AtomicReference<Loadable>()
        val successConfiguration = AtomicReference<WaterfallAdapterConfiguration>()
        val results: AtomicReference<MutableMap<String, Any>> = AtomicReference()
        results.set(mutableMapOf())
        // A sum past Long.MAX_VALUE (no timeout) saturates instead of wrapping to a past deadline.
        val maxConfidenceTimeout =
            (timeProvider.nowInMilliseconds() + waterfall.confidenceTimeout).let { if (it < 0) Long.MAX_VALUE else it }
        // The no-timeout sentinel is reported as -1; any other value is reported unchanged, for
        // example 3000 stays 3000.
        results.get()["waterfall_confidence_timeout"] =
            if (waterfall.confidenceTimeout == Long.MAX_VALUE) -1L else waterfall.confidenceTimeout
        // Stats are read again here and their keys are renamed to tracking keys before being added
        // to the extras.
        results.get().putAll(getTrackingStats(statsRepository.getAdStats(placementId, adType)))

        // Counts only real load attempts; unused and skipped configurations do not advance it.
        val attemptPosition = AtomicInteger(0)
        // map runs sequentially and each resolveInstance suspends until its load returns, so
        // configurations are tried strictly in waterfall order, one at a time.
        val instances = waterfall.instances
            .map { configuration ->
                resolveInstance(
                    successAdapter,
                    successConfiguration,
                    configuration,
                    maxConfidenceTimeout,
                    waterfall.confidenceThreshold,
                    attemptPosition,
                    results
                )
            }
        // In extras, notifyParams entries override same-named keys from results because the
        // right-hand map wins in Map plus. Stats are read a third time here, after any
        // addWaterfallResult call, so they reflect this resolution.
        val result = InternalLoadResult(
            id = waterfall.id,
            instances = instances,
            lifecycleId = waterfall.lifecycleId,
            extras = if (shouldPopulateExtras) results.get() + (waterfall.notifyParams ?: emptyMap()) else emptyMap(),
            stats = statsRepository.getAdStats(placementId, adType),
            customProperties = customProperties,
            notifyParams = waterfall.notifyParams,
            adConfiguration = AdConfiguration(
                autoRefresh = waterfall.autoRefresh,
                impressionTimeout = successConfiguration.get().getImpressionTimeout()
            )
        )

        notifyResult(result)
        // successAdapter holds null when no configuration filled.
        return ResolveWaterfallResult.Success(result, successAdapter.get())
    }

    private fun getTrackingStats(stats: Map<String, Any>): Map<String, Any> {
        // If two stat keys map to the same tracking key, the later entry overwrites the earlier
        // one.
        return stats.toMutableMap().mapKeys { entry ->
            AdStatsKeys.getTrackStatKey(entry.key)
        }
    }

    private fun notifyResult(loadResult: InternalLoadResult) {
        notifierService.onLoadResult(loadResult)
    }

    private suspend fun resolveInstance(
        successAdapter: AtomicReference<Loadable>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration>,
        config: WaterfallAdapterConfiguration,
        maxConfidenceTimeout: Long,
        confidenceThreshold: Int,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>
    ): InternalInstanceResult = when {
        // The fill check comes first, so after a fill every remaining configuration, even one with
        // CONFIDENCE_NONE, is reported as Unused rather than skipped.
        isAdapterAlreadyFill(successAdapter) ->
            InternalInstanceResult.Unused(config.toInstanceInformation())

        config.confidence == WaterfallAdapterConfiguration.CONFIDENCE_NONE ->
            skippedFailureReport(config, "no_reason")

        // Example: with a confidenceTimeout of 2000 and a start time of 10000 the deadline is
        // 12000. At 12500 a configuration below the threshold is skipped, while one at or above
        // the threshold is still tried; before the deadline every configuration that reaches this
        // check is tried.
        isConfidenceLow(maxConfidenceTimeout, config, confidenceThreshold) ->
            skippedFailureReport(config, "confidence_timeout")

        else -> {
            // Incrementing before the load makes the first real attempt position 1.
            attemptPosition.andIncrement
            tryConfig(config, successAdapter, successConfiguration, attemptPosition, results)
        }
    }

    private suspend fun tryConfig(
        config: WaterfallAdapterConfiguration,
        successAdapter: AtomicReference<Loadable>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration>,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>
    ): InternalInstanceResult.Attempted = when (val result = adapterLoader.load(config)) {
        is Either.Success -> {
            XMediatorLogger.info(Category.waterfall) { result.tryConfigInfoLog(config) }
            XMediatorLogger.debug(Category.waterfall) { result.tryConfigDebugLog(config) }
            val value = result.value
            successAdapter.set(value.adapter)
            successConfiguration.set(config)
            statsRepository.addWaterfallResult(
                StatsWaterfallResult(
                    placementId,
                    adType.value,
                    config.name,
                    config.ecpm,
                    value.latency.inMilliseconds()
                )
            )
            // Written only on success. For example, two skipped configurations followed by one
            // failed attempt and then a fill give position 2.
            results.get()["waterfall_attempt_position"] = attemptPosition.get()
            value.toSuccessReport(config)
        }

        is Either.Error -> {
            // A failure leaves the shared holders untouched, so the next configuration in the
            // waterfall is still tried.
            XMediatorLogger.debug(Category.waterfall) { result.tryConfigFailedDebugLog(config) }
            result.error.toFailureReport(config)
        }
    }

    /**
     * Both conditions must hold: the deadline has passed and this configuration's confidence is
     * below the waterfall threshold.
     */
    private fun isConfidenceLow(
        maxConfidenceTimeout: Long,
        config: WaterfallAdapterConfiguration,
        confidenceThreshold: Int
    ) = timeProvider.nowInMilliseconds() > maxConfidenceTimeout && config.confidence < confidenceThreshold

    /**
     * A non-null adapter means an earlier configuration in this resolution has already filled.
     */
    private fun isAdapterAlreadyFill(successAdapter: AtomicReference<Loadable>) = successAdapter.get() != null

    /**
     * No load runs for a skipped configuration, so the report carries zero latency and no track
     * id.
     */
    private fun skippedFailureReport(config: WaterfallAdapterConfiguration, reason: String) =
        InternalInstanceResult.Failure(
            instance = config.toInstanceInformation(),
            latency = Duration.ZERO,
            error = AdapterLoadError.Skipped(reason).toInstanceError(),
            trackId = null,
        )

    /**
     * Called inside the IO context of fetchWaterfallConfigurations, so building the request stays
     * out of the measured repository latency.
     */
    private suspend fun createWaterfallRequest(
        bidResults: BidResult,
        customProperties: CustomProperties,
        stats: Map<String, Any>
    ): WaterfallRequest = waterfallRequestFactory.build(
        bidResults,
        customProperties,
        stats
    )
}
