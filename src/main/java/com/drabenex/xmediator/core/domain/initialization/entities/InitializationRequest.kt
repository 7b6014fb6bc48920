/*
 * Everything the init call sends: app and device facts, app status, optional user properties, the
 * placement ids to set up, and the test and verbose flags.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device

internal data class InitializationRequest(
    val appDetails: AppDetails,
    val device: Device,
    val appStatus: AppStatus,
    val userProperties: UserProperties?,
    val placementIds: List<String>,
    val test: Boolean,
    val verbose: Boolean,
)
