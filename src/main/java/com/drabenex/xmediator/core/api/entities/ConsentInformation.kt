/*
 * Consent flags given at initialization; each one stays null unless the app sets it.
 */
package com.drabenex.xmediator.core.api.entities

data class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
)
