/*
 * Extra key-value data for a load; values cannot be null, and the default map is empty.
 */
package com.drabenex.xmediator.core.api.entities

data class CustomProperties(val properties: Map<String, Any> = emptyMap())
