/*
 * Supplies the current consent along with its CMP strings; reading it may suspend.
 */
package com.drabenex.xmediator.core.domain.consent

internal interface CMPEnrichedConsentRepository {
    suspend fun get(): CMPEnrichedConsent
}
