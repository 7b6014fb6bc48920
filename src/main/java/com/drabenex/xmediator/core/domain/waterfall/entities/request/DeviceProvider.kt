/*
 * Supplies a Device snapshot on demand.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.tracking.Device

interface DeviceProvider {
    /**
     * Suspends, so callers must be in a coroutine.
     */
    suspend fun get(): Device
}
