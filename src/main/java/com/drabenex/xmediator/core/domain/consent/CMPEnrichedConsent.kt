package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The app's consent together with the CMP strings (IAB TCF and US Privacy) and the server's economic area.
 */
internal data class CMPEnrichedConsent(
    val consentInformation: ConsentInformation?,
    val tcString: String?,
    val usPrivacyString: String?,
    val economicArea: EconomicArea?,
)
