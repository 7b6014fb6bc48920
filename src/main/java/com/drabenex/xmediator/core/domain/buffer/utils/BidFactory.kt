/*
 * Lets the buffer get the bidding step of each load from a replaceable factory. The companion is
 * the default, and it asks DIComponent for fullscreen bids.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBids
import java.lang.ref.WeakReference

/**
 * Creates the bidding of one buffered load; the companion builds it through DIComponent.
 */
internal interface BidFactory {
    /**
     * uuid, application and the activity reference are passed on unchanged; the reference may hold
     * no activity.
     */
    fun createBidsDefault(
        placement: Placement,
        uuid: String,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): GetBids

    /**
     * Since the companion implements the interface, the name BidFactory itself can be passed
     * wherever a BidFactory is expected.
     */
    companion object : BidFactory {
        override fun createBidsDefault(
            placement: Placement,
            uuid: String,
            application: Application,
            activityWeakReference: WeakReference<Activity?>,
        ): GetBids = DIComponent.createFullscreenBids(placement.id, placement.adType, application, activityWeakReference, uuid)
    }
}
