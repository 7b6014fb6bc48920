/*
 * Builds a CMPEnrichedConsent by combining the consent information and economic area from
 * ConsentInformationRepository with the IAB consent strings stored in the app's default shared
 * preferences, which are read on the IO dispatcher.
 */
package com.drabenex.xmediator.core.domain.consent

import android.content.Context
import android.content.SharedPreferences

import com.drabenex.xmediator.core.utils.XMediatorToggles

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LocalCMPEnrichedConsentRepository(
    private val context: Context,
    private val consentInformationRepository: ConsentInformationRepository
) : CMPEnrichedConsentRepository {

    override suspend fun get(): CMPEnrichedConsent {
        val cmpConsentStrings = getCMPConsentStrings()

        return CMPEnrichedConsent(
            consentInformationRepository.get(),
            cmpConsentStrings.first,
            cmpConsentStrings.second,
            consentInformationRepository.getEconomicArea()
        )
    }

    /**
     * Returns the TCF string first and the US privacy string second; both are null when the toggle
     * is off, and each is null if its key is absent.
     */
    private suspend fun getCMPConsentStrings(): Pair<String?, String?> {
        return withContext(Dispatchers.IO) {
            if (!XMediatorToggles.isCMPConsentStringEnabled) {
                return@withContext null to null
            }

            with(getSharedPreferences()) {
                getString("IABTCF_TCString", null) to getString("IABUSPrivacy_String", null)
            }
        }
    }

    /**
     * Uses the package name plus "_preferences", the file name Android uses for default shared
     * preferences.
     */
    private fun getSharedPreferences(): SharedPreferences =
        context.applicationContext.getSharedPreferences(
            "${context.applicationContext.packageName}_preferences",
            Context.MODE_PRIVATE
        )
}
