/*
 * Reports Chartboost's start state straight from the SDK, always wrapped as a success, so this
 * check never returns an error.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.Chartboost
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Answers whether Chartboost is started. The SDK is started once per process, so its own flag is
 * the answer for any params.
 */
internal class SingleInit {
    fun isInitializedFor(params: ChartboostInitParams): Either<AdapterLoadError, Boolean> = success(Chartboost.isSdkStarted())
}
