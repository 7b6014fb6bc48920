/*
 * Adapter-side show events; unlike ShowListener, failures carry an adapter error and impressions
 * arrive as a bare signal.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * What an ad adapter reports while its ad is shown.
 */
interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(adapterShowError: AdapterShowError)
    fun onNetworkImpression()
}
