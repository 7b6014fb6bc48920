package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime

/**
 * A null impressionTimeout leaves the default to the caller.
 */
data class AdConfiguration(
    val autoRefresh: AutorefreshTime,
    val impressionTimeout: Long?,
)
