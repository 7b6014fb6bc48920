/*
 * A client bidder keeps its bid configuration and, when suspended in bid, produces a ClientBid
 * with a cpm and metadata for a placement, using the consent given, or an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import java.lang.ref.WeakReference

internal interface BidderAdapter {
    val configuration: ClientBidConfiguration

    /**
     * The activity is held weakly, so get() may return null and the bid has to work without it.
     */
    suspend fun bid(
        placementId: String,
        consent: CMPEnrichedConsent,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, ClientBid>
}
