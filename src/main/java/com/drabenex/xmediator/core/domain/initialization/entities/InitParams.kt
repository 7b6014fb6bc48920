package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * Both timeouts are in milliseconds, as the server sends them.
 */
internal data class InitParams(
    val initTimeout: Long,
    val auctionTimeout: Long,
)
