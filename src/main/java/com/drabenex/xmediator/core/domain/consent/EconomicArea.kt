/*
 * Wraps the server's economic area string in its own type.
 */
package com.drabenex.xmediator.core.domain.consent

internal data class EconomicArea(val value: String)
