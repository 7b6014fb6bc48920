/*
 * Assembles the init request, mixing settings fixed at construction with values read anew on every
 * build.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider

/**
 * Builds the init request from the app details, a fresh device snapshot and the app status at call time.
 */
internal class InitializationRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
) {
    /**
     * The arguments are positional, so they must follow InitializationRequest's constructor order;
     * swapping test and verbose would still compile.
     */
    suspend fun build(userProperties: UserProperties?, placementIds: List<String>): InitializationRequest =
        InitializationRequest(
            appDetails,
            deviceProvider.get(),
            appStatusProvider.get(),
            userProperties,
            placementIds,
            test,
            verbose,
        )
}
