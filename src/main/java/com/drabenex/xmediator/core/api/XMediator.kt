/*
 * Public start-up call of the SDK. initialize passes the activity, app key, settings and both
 * callbacks to DIComponent's initializer. initCallback receives an InitResult, and
 * mediationCallback receives a MediationResult that lists network init results.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DIComponent

/**
 * The SDK's entry point. Ads can be created once [initialize] has been called.
 */
object XMediator {
    @JvmStatic
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) = DIComponent.initializer.initialize(activity, appKey, initSettings, initCallback, mediationCallback)
}
