/*
 * Builds tracking payloads for one placement and ad type. The app details stay fixed, while the
 * session, user properties and device are read each time a payload is built.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class NotificationPayloadFactory(
    val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
) {
    /**
     * Each call reads the current session id, user properties and device, so a payload built later
     * shows their values at that moment.
     */
    suspend fun build(loadResult: InternalLoadResult, showDetails: ShowDetails?): NotificationPayload =
        NotificationPayload(
            sessionParamsRepository.sessionId,
            appDetails,
            placementId,
            loadResult,
            userPropertiesService.getAllProperties(),
            adType,
            deviceProvider.get(),
            showDetails,
        )
}
