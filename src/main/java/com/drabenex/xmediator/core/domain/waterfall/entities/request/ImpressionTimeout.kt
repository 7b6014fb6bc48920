package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * The instance's "impression_timeout" param in milliseconds; null when no instance filled or the
 * param is absent.
 */
internal fun WaterfallAdapterConfiguration?.getImpressionTimeout(): Long? =
    when (val timeout = this?.params?.get("impression_timeout")) {
        is Number -> timeout.toLong()
        is String -> timeout.toLongOrNull()
        else -> null
    }
