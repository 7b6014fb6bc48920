/*
 * A loadable fullscreen adapter that can be checked for readiness, shown over a given activity and
 * given an optional show listener.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

interface InterstitialAdapter : Loadable {
    fun isReady(): Boolean
    fun show(activity: Activity)
    fun setShowListener(showListener: AdapterShowListener?)
}
