/*
 * Public wrapper over an internal Fullscreen. create() checks that XMediator is initialized and
 * gets the instance from DIComponent, and every other member forwards to Fullscreen. The usual
 * order is to set the listener, call load, wait for isReady or onLoaded, then call show.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen

class Interstitial internal constructor(private val fullscreen: Fullscreen) {

    interface Listener : LoadListener, ShowListener

    /**
     * The setter hands the same object to Fullscreen as both load and show listener, so setting
     * null removes both.
     */
    var listener: Listener? = null
        set(value) {
            field = value
            fullscreen.loadListener = value
            fullscreen.showListener = value
        }

    val isReady: Boolean get() = fullscreen.isReady

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) = fullscreen.load(customProperties)

    fun show(activity: Activity) = fullscreen.show(activity)

    fun destroy() = fullscreen.destroy()

    companion object {
        // Lets Java call create as a static method on Interstitial.
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Interstitial {
            // check throws IllegalStateException with this message when create() runs before
            // initialize.
            check(DIComponent.isInitialized()) {
                "XMediator has not been initialized yet. " +
                        "Make sure to call XMediator.initialize()"
            }
            return DIComponent.createInterstitial(activity, placementId, test, verbose)
        }
    }
}
