/*
 * Options for XMediator.initialize; every field has a default, so InitSettings() is valid.
 */
package com.drabenex.xmediator.core.api.entities

data class InitSettings(
    val clientVersion: String? = null,
    val test: Boolean = false,
    val verbose: Boolean = false,
    val userProperties: UserProperties? = null,
    val consentInformation: ConsentInformation? = null,
    val placementIds: List<String> = emptyList(),
)
