/*
 * Keeps a stock of preloaded ads for each non-banner placement and hands them out on request.
 * start queues one load job per buffer slot. A manager coroutine reads every event from one
 * channel. A downloader coroutine turns each job into a bid request followed by waterfall
 * resolution. Successful loads are stored per placement, while failed ones are requeued after an
 * exponential backoff run through RetryService. getAdBuffered sends a request event and waits
 * until the manager gives it the oldest stored ad, which also queues a refill; it returns null
 * until start has run.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.buffer.utils.BidFactory
import com.drabenex.xmediator.core.domain.buffer.utils.buffer
import com.drabenex.xmediator.core.domain.buffer.utils.ResolveWaterfallFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.short
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdBufferService(
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    private val retryService: RetryService = RetryService(
        AppVisibilityState(),
        dispatchers
    ),
    private val bidFactory: BidFactory = BidFactory,
    private val resolveWaterfallFactory: ResolveWaterfallFactory = ResolveWaterfallFactory
) {
    /**
     * Until start sets this, getAdBuffered returns null without sending any event.
     */
    private var started = false
    private var test = false
    private var verbose: Boolean = false
    private var activityWeakReference: WeakReference<Activity?> = WeakReference(null)
    /**
     * Single inbound queue for new jobs, finished loads and ad requests, so the manager handles
     * them one at a time in arrival order.
     */
    internal val bufferEvents = Channel<BufferEvent>(Channel.BUFFERED)
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the manager, the downloader
     * or the other children.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.io)
    private var retry: Retry = Retry()
    /**
     * Read and mutated both by the start coroutine and by concurrent getAdBuffered callers.
     */
    internal val lazyLoadsPlacements: MutableList<Placement> = CopyOnWriteArrayList()

    fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity?>,
        bufferConfiguration: BufferConfiguration,
    ) {
        this.test = test
        this.activityWeakReference = activityWeakReference
        this.verbose = verbose
        retry = bufferConfiguration.retry
        started = true
        log { "Starting ad buffer with configuration: $bufferConfiguration" }
        coroutineScope.launch {
            // UNLIMITED capacity means the manager's send to the worker never suspends. The event
            // loop keeps draining while the downloader, which loads one ad at a time, is busy.
            val worker = Channel<JobWorking>(Channel.UNLIMITED)
            tasksManager(bufferEvents, worker)
            downloader(worker, bufferEvents)
            // Lazy placements are parked before any job is sent, and both consumers are already
            // launched, so the queued sends are picked up.
            bufferConfiguration.addLazyJobs(lazyLoadsPlacements)
            bufferConfiguration.createJobs().forEach {
                bufferEvents.send(BufferEvent.ReceiveJob(it))
            }
        }
    }

    suspend fun getAdBuffered(placementId: String, adType: AdType): AdBuffer? {
        if (!started) return null

        val placement = Placement(adType, placementId)
        val getAdBuffer = BufferEvent.GetAdBuffer(placement)

        bufferEvents.send(getAdBuffer)
        // Suspends until the manager has set adBufferResult and completed this event's job, so the
        // read below sees the manager's answer.
        getAdBuffer.job.join()

        val result = getAdBuffer.adBufferResult

        // Lazy placements begin loading only after their first request and are queued once, since
        // only the caller whose removal takes one from the list queues it.
        sendLazyJobsIfExist(placement)

        if (result == null) {
            log { "No ad buffered for $placement" }
        }

        return result
    }

    /**
     * With bufferSize 2, the list holds two copies of the placement, so one request removes and
     * queues both. A concurrent caller whose remove returns false queues nothing.
     */
    private suspend fun sendLazyJobsIfExist(placement: Placement) {
        lazyLoadsPlacements
            .filter { it == placement }
            .forEach {
                if (lazyLoadsPlacements.remove(it)) bufferEvents.send(
                    BufferEvent.ReceiveJob(it)
                )
            }
        lazyLoadsPlacements.removeAll { it == placement }
    }

    internal fun CoroutineScope.tasksManager(
        bufferEvents: Channel<BufferEvent>,
        worker: SendChannel<JobWorking>
    ) = launch {
        // Both maps are local to this coroutine, so only its event loop touches them.
        val adsBuffered = mutableMapOf<Placement, MutableList<AdBuffer>>()
        val retries = mutableMapOf<Placement, Int>()
        for (event in bufferEvents) {
            when (event) {
                is BufferEvent.ReceiveJob -> worker.send(JobWorking(event.placement))
                is BufferEvent.AdLoaded -> {
                    val adBuffer = event.adBuffer
                    if (adBuffer.waterfallResult is Either.Success) {
                        // A success resets the backoff, so the next failure for this placement
                        // waits only the initial delay again.
                        retries.remove(adBuffer.placement)
                        adsBuffered.add(adBuffer)
                    } else {
                        // UNDISPATCHED runs sendRetry's counter update right away, before the loop
                        // takes another event. The backoff wait then continues in a child without
                        // holding up the loop.
                        launch(start = CoroutineStart.UNDISPATCHED) { retries.sendRetry(adBuffer) }
                    }
                }
                is BufferEvent.GetAdBuffer -> {
                    // Oldest ad first. Null when nothing is stored for the placement, and in that
                    // case no refill is queued.
                    val adBuffer = adsBuffered[event.placement]?.removeFirstOrNull()
                    event.adBufferResult = adBuffer
                    // Refill the slot that was just handed out
                    if (adBuffer != null) worker.send(JobWorking(event.placement))
                    // Completing after the assignment is what lets the waiting getAdBuffered read
                    // the result.
                    event.job.complete()
                }
            }
        }
    }

    internal fun CoroutineScope.downloader(
        worker: ReceiveChannel<JobWorking>,
        bufferEvents: SendChannel<BufferEvent>
    ) = launch {
        for (job in worker) {
            bufferEvents.send(BufferEvent.AdLoaded(loadAd(job.placement)))
        }
    }

    /**
     * Each placement becomes bufferSize identical jobs, ordered by placement id. For example,
     * bufferSize 3 gives three loads and up to three stored ads for that placement.
     */
    internal fun BufferConfiguration.createJobs() =
        placementsConfigurations.filter { !it.adType.isBanner() && !it.isLazyLoad }
            .sortedBy { it.placement.id }
            .flatMap { it.flatten() }

    internal fun BufferConfiguration.addLazyJobs(
        lazyLoadsPlacements: MutableList<Placement>
    ) {
        placementsConfigurations.filter { !it.adType.isBanner() && it.isLazyLoad }
            .sortedBy { it.placement.id }
            .flatMap { it.flatten() }
            .forEach { lazyLoadsPlacements.add(it) }
    }

    /**
     * A bufferSize of zero or less yields an empty list, so no jobs are created for that
     * placement.
     */
    private fun PlacementConfiguration.flatten() = ArrayList<Placement>().apply {
        repeat(bufferSize) { add(placement) }
    }

    /**
     * One short random id serves as the request id for both the bid call and the waterfall. The
     * bid result is passed into the waterfall, so bidding must finish first.
     */
    internal suspend fun loadAd(placement: Placement): AdBuffer {
        log { "Loading ad for $placement" }
        val uuid = UUID.randomUUID().short()

        val bidsResult = bidResult(placement, uuid)

        val waterfallResult = createResolveWaterfall(placement, uuid).invoke(bidsResult, CustomProperties())

        return createAdBuffer(
            waterfallResult = waterfallResult,
            bidResult = bidsResult,
            placement = placement
        )
    }

    private fun createResolveWaterfall(
        placement: Placement,
        uuid: String
    ) = resolveWaterfallFactory.createResolveWaterfall(
        placement = placement,
        requestId = uuid,
        testMode = test,
        application = application,
        verbose = verbose,
        activityWeakReference = activityWeakReference,
    )

    private suspend fun bidResult(
        placement: Placement,
        uuid: String
    ) = withContext(dispatchers.io) {
        bidFactory.createBidsDefault(placement, uuid, application, activityWeakReference).invoke()
    }

    private fun createAdBuffer(
        waterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>,
        bidResult: BidResult,
        placement: Placement
    ) = AdBuffer(
        waterfallResult = waterfallResult,
        bidResult = bidResult,
        placement = placement
    )

    internal suspend fun MutableMap<Placement, Int>.sendRetry(adBuffer: AdBuffer) {
        // The count before the increment sets the delay, so the first failure waits retryNumber 0,
        // which is the initial delay.
        val retryNumber = (this[adBuffer.placement] ?: 0)
        this[adBuffer.placement] = retryNumber + 1

        // After the delay the placement goes back through the manager as a new job rather than
        // calling loadAd directly.
        retryService.doOnRetry(calculateDelay(retryNumber)) {
            bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
        }
    }

    /**
     * Appends to the end, so removeFirstOrNull in the manager hands out ads in the order they
     * loaded.
     */
    internal fun MutableMap<Placement, MutableList<AdBuffer>>.add(adBuffer: AdBuffer) {
        if (this.containsKey(adBuffer.placement))
            this[adBuffer.placement]?.add(adBuffer)
        else
            this[adBuffer.placement] = mutableListOf(adBuffer)
    }

    /**
     * Exponential Backoff
     */
    private fun calculateDelay(retryNumber: Int): Long {
        // The exponent is capped at limit. With initialDelayMillis 1000, base 2 and limit 3,
        // retries 0, 1 and 2 wait 1000, 2000 and 4000 ms, and every later retry waits 8000 ms.
        return retry.initialDelayMillis * retry.base.toDouble()
            .pow(min(retry.limit, retryNumber).toDouble()).toLong()
    }

    private fun AdType.isBanner() = this == AdType.BANNER

    internal fun log(message: () -> String) {
        XMediatorLogger.info(Category.buffer) { message() }
    }
}
