/*
 * Callback an adapter uses to report whether its load succeeded or failed, and with which error.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface AdapterLoadListener {
    fun onLoaded()
    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
