/*
 * Data sent with every tracking event: session, app, placement, load result, user properties,
 * device and, for show events, the show details.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * type is the ad type; the event travels in the request path.
 */
internal data class NotificationPayload(
    val sessionId: String,
    val appDetails: AppDetails,
    val placementId: String,
    val loadResult: InternalLoadResult,
    val userProperties: UserProperties?,
    val type: AdType,
    val device: Device,
    val showDetails: ShowDetails?,
)

/**
 * LOAD is sent without ShowDetails; every other event carries them.
 */
internal enum class NotificationEvent(val value: String) {
    LOAD("load"),
    IMPRESSION("impression"),
    IMPRESSION_ERROR("impression_error"),
    CLICK("click"),
    EARNED_REWARD("earned_reward"),
}

/**
 * timeToShow is given by the caller of NotifierService; showError is set only for
 * IMPRESSION_ERROR.
 */
internal data class ShowDetails(
    val timeToShow: Long,
    val showError: ShowError?,
)
