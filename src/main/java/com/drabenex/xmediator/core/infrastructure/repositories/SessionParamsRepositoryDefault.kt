/*
 * A process-wide singleton, so every holder of SessionParamsRepository sees the same values. The
 * fields are plain vars that any caller can overwrite.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

/**
 * The session's params, set from the init response. initParams and statsParams are read only
 * after an init response set them; retryLoad has a value before that, for banners made earlier.
 */
internal object SessionParamsRepositoryDefault : SessionParamsRepository {
    override var sessionId = ""
    /**
     * Starts empty, so readers before init see no partners rather than an error.
     */
    override var partners: List<Partner> = emptyList()
    /**
     * Reading initParams or statsParams before they are set throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var initParams: InitParams
    override lateinit var statsParams: StatsParams
    override var retryLoad = RetryLoad(initialDelay = 1000, multiplier = 1.5f, maxDelay = 4000)
}
