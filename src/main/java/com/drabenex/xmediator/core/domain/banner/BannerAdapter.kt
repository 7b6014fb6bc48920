/*
 * A network's loaded banner: the view to embed, whether the network reports impressions itself,
 * and the listener that receives its show events.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

interface BannerAdapter : Loadable {
    val view: View

    /** True when the network reports impressions itself through onNetworkImpression. */
    val networkImpressionAware: Boolean

    val showListener: AdapterShowListener?

    fun setShowListener(showListener: AdapterShowListener?)
}
