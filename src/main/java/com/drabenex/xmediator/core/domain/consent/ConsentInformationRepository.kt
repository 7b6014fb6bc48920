/*
 * Holds two values in memory only, written and read from different threads. @Volatile makes each
 * write visible to later reads, and both start null until first set.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * Keeps, in memory, the last consent the app gave and the last economic area the server sent.
 */
internal class ConsentInformationRepository {
    @Volatile
    private var consentInformation: ConsentInformation? = null

    @Volatile
    private var economicArea: EconomicArea? = null

    fun save(consentInformation: ConsentInformation) {
        this.consentInformation = consentInformation
    }

    /**
     * Null until the app saves consent; MediationNetworkWrapper then passes params through without
     * consent keys.
     */
    fun get(): ConsentInformation? = consentInformation

    fun getEconomicArea(): EconomicArea? = economicArea

    fun updateEconomicArea(economicArea: EconomicArea) {
        this.economicArea = economicArea
    }
}
