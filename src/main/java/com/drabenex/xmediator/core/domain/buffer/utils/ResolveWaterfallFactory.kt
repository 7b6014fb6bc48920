/*
 * Creates the waterfall resolver for one buffered load. The default companion hands the
 * placement's id and type to DIComponent, together with a notifier service built for the same
 * placement and request.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import java.lang.ref.WeakReference

/**
 * Creates the waterfall of one buffered load; the companion builds it through DIComponent.
 * Buffered placements are fullscreen, so no banner size is passed.
 */
internal interface ResolveWaterfallFactory {
    /**
     * requestId becomes both the waterfall's uuid and the notifier's id, which ties the
     * notifications to this one request.
     */
    fun createResolveWaterfall(
        placement: Placement,
        requestId: String,
        testMode: Boolean,
        application: Application,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity?>,
    ): ResolveWaterfallInterface

    /**
     * The companion is itself a ResolveWaterfallFactory, so the interface name serves as the
     * default instance.
     */
    companion object : ResolveWaterfallFactory {
        /**
         * Named arguments keep the two Booleans, test and verbose, from being swapped if
         * DIComponent's parameter order changes.
         */
        override fun createResolveWaterfall(
            placement: Placement,
            requestId: String,
            testMode: Boolean,
            application: Application,
            verbose: Boolean,
            activityWeakReference: WeakReference<Activity?>,
        ): ResolveWaterfallInterface = DIComponent.createResolveWaterfall(
            placementId = placement.id,
            adType = placement.adType,
            uuid = requestId,
            test = testMode,
            verbose = verbose,
            application = application,
            activityWeakReference = activityWeakReference,
            notifierService = DIComponent.createNotifierService(placement.id, placement.adType, requestId),
        )
    }
}
