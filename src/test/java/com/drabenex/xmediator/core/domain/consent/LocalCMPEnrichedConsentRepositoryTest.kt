/*
 * Checks that LocalCMPEnrichedConsentRepository combines stored consent and economic area with the
 * IAB TCF and US privacy strings from the app's default shared preferences. It also checks that
 * those strings are dropped while the global toggle is off.
 */
package com.drabenex.xmediator.core.domain.consent

import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalCMPEnrichedConsentRepositoryTest {
    @Test
    fun `the CMP strings come from the app's default preferences unless the toggle is off`() {
        val application = RuntimeEnvironment.getApplication()
        // "<package>_preferences" is the file Android's default shared preferences use. commit
        // writes synchronously, so the repository sees the values.
        application.getSharedPreferences("${application.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", "tc").putString("IABUSPrivacy_String", "1YNN").commit()
        val consentInformation = ConsentInformationRepository().apply {
            save(ConsentInformation(hasUserConsent = true))
            updateEconomicArea(EconomicArea("eea"))
        }
        val repository = LocalCMPEnrichedConsentRepository(application, consentInformation)

        assertEquals(ConsentDTO(true, null, "tc", "1YNN", "eea"), ConsentDTO.from(runBlocking { repository.get() }))

        // The toggle is process-wide, so the finally block restores it for later tests.
        XMediatorToggles.isCMPConsentStringEnabled = false
        try {
            assertEquals(null to null, runBlocking { repository.get() }.let { it.tcString to it.usPrivacyString })
        } finally {
            XMediatorToggles.isCMPConsentStringEnabled = true
        }
    }
}
