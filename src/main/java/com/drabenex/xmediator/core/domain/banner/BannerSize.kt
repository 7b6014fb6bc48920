package com.drabenex.xmediator.core.domain.banner

/**
 * The size, in dp, that a banner adapter is asked to fill.
 */
data class BannerSize(val width: Int, val height: Int)
