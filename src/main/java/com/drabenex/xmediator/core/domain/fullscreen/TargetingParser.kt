/*
 * Flattens a targeting map into a single keyword string.
 */
package com.drabenex.xmediator.core.domain.fullscreen

/**
 * Turns bid targeting into keywords: "key:value" pairs joined by commas, in the map's order.
 */
internal class TargetingParser {
    /**
     * For example, a=1 and b=x give "a:1,b:x"; values go through toString.
     */
    fun toKeywords(targeting: Map<String, Any>): String =
        targeting.entries.joinToString(",") { "${it.key}:${it.value}" }
}
