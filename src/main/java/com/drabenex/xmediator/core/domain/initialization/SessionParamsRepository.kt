/*
 * Declares the mutable session state set up during initialization: session id, partners, init and
 * stats parameters and retry settings. It also derives the bidding partners from that state.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

/**
 * Repository for storing and exposing session related items like sessionId, partners, initParams and others.
 */
internal interface SessionParamsRepository {

    var sessionId: String

    var partners: List<Partner>

    var initParams: InitParams

    var statsParams: StatsParams

    var retryLoad: RetryLoad

    /**
     * Recomputed on each read from partners, keeping only client- and server-bidding partners in
     * their original order.
     */
    val biddingPartners: List<Partner>
        get() = partners.filter { it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.SERVER_BIDDING }
}
