/*
 * Typed lookups into the maps that getInfoMap returns. Because T is reified, as? checks the real
 * type: a stored Int asked for with default -1L gives -1L, and a null value always gives the
 * default.
 */
package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.Key

/**
 * The value under key when it has type T, else default.
 */
inline fun <reified T> Map<String, Any?>.retrieve(key: Key, default: T): T = this[key.value] as? T ?: default

/**
 * The same lookup for custom keys.
 */
inline fun <reified T> Map<String, Any?>.retrieve(key: CustomKey, default: T): T = this[key.value] as? T ?: default
