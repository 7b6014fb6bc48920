/*
 * Holds the properties the app adds and hands them to DeviceProperties, filtered by level.
 */
package com.drabenex.android.xmediator.device_properties.device.custom

import android.content.Context
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.InfoProvider
import java.util.concurrent.ConcurrentHashMap

/**
 * The properties added by the app, each with its level; a property added again replaces the old one.
 */
object CustomProvider : InfoProvider {
    /**
     * Each value is wrapped in a Pair with its level. This also lets a null property value be
     * stored, since ConcurrentHashMap rejects null values.
     */
    private val properties = ConcurrentHashMap<String, Pair<Any?, InfoLevel>>()

    internal fun add(property: Pair<String, Any?>, level: InfoLevel) {
        properties[property.first] = property.second to level
    }

    /**
     * For example, ("a" to 1, LOW) and ("b" to 2, UNSET) give {a=1, b=2} for UNSET and {a=1} for
     * LOW.
     */
    override fun provide(context: Context, level: InfoLevel): Map<String, Any?> =
        properties.filterValues { level == InfoLevel.UNSET || it.second == level }.mapValues { it.value.first }
}
