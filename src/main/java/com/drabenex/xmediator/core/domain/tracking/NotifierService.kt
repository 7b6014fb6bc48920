/*
 * Tracking events are queued in an unlimited channel as an event paired with a payload builder. A
 * single coroutine on IO reads them in order, builds each payload, sends it and logs a failure.
 * When tracking is off, no coroutine starts and nothing is queued, but impressions are still added
 * to the stats.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Sends an ad's tracking events to the server in the background, one request each and in the
 * order they happened, when tracking is enabled. Impressions are counted in the stats either way.
 */
class NotifierService internal constructor(
    private val notificationPayloadFactory: NotificationPayloadFactory,
    private val notifierRepository: NotifierRepository,
    private val statsRepository: StatsRepository,
    private val trackingEnabled: Boolean,
    private val uuid: String,
) {
    /**
     * Unlimited capacity means trySend never waits for space. Each pair holds a suspend lambda, so
     * payloads are built by the consumer rather than the caller.
     */
    private val notifications = Channel<Pair<NotificationEvent, suspend () -> NotificationPayload>>(Channel.UNLIMITED)

    init {
        if (trackingEnabled) {
            // A single consumer keeps the order: each payload is built and sent before the next
            // event is taken.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                for ((event, payload) in notifications) {
                    val result = notifierRepository.send(event, payload())
                    // A failed send is only logged with the uuid and event name; it is not
                    // retried.
                    if (result is Either.Error) {
                        XMediatorLogger.warning { "[$uuid] ${event.value} notification failed: ${result.error}" }
                    }
                }
            }
        }
    }

    fun onLoadResult(loadResult: InternalLoadResult) = notify(NotificationEvent.LOAD, loadResult, null)

    fun onImpression(loadResult: InternalLoadResult, timeToShow: Long) {
        // Counted before notify, so stats include impressions even when tracking is disabled.
        statsRepository.addImpression(notificationPayloadFactory.placementId)
        notify(NotificationEvent.IMPRESSION, loadResult, ShowDetails(timeToShow, null))
    }

    fun onImpressionError(loadResult: InternalLoadResult, timeToShow: Long, showError: ShowError) =
        notify(NotificationEvent.IMPRESSION_ERROR, loadResult, ShowDetails(timeToShow, showError))

    fun onClick(loadResult: InternalLoadResult, timeToShow: Long) =
        notify(NotificationEvent.CLICK, loadResult, ShowDetails(timeToShow, null))

    fun onEarnedReward(loadResult: InternalLoadResult, timeToShow: Long) =
        notify(NotificationEvent.EARNED_REWARD, loadResult, ShowDetails(timeToShow, null))

    private fun notify(event: NotificationEvent, loadResult: InternalLoadResult, showDetails: ShowDetails?) {
        // The lambda captures the load result and show details. Session, user properties and
        // device are read only when the consumer reaches this event.
        if (trackingEnabled) notifications.trySend(event to { notificationPayloadFactory.build(loadResult, showDetails) })
    }
}
