/*
 * Tests VersionHandler, which keeps GDPR agreement state through the context: the latest
 * compliance info, the agreed version and publisher, and whether advertising was accepted.
 * onComplianceUpdated accepts a newer version on its own only once, after the first agreement;
 * later newer versions wait for the user and are flagged by hasNewAgreementVersion. An older
 * compliance version never replaces a newer cached one. Localization is also checked for reading
 * its texts and for surviving a parcel round trip.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VersionHandlerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val handler = VersionHandler()

    private fun compliance(version: Int, publisher: String? = null) = ComplianceInfo(
        JSONObject().put("gdprVersion", version).apply { if (publisher != null) put("newPublisher", publisher) }
    )

    @Test
    fun firstAgreementAutoAcceptsTheNextCompliance() {
        // Nothing has been agreed yet, so a new version is reported.
        assertTrue(handler.hasNewAgreementVersion(context))
        handler.setAgreedVersion(context, 1, "first", withAdvertising = true)

        // Version 3 with a new publisher is taken over automatically, and the advertising choice
        // from the first agreement stays true.
        assertTrue(handler.onComplianceUpdated(context, compliance(3, "second")))
        assertEquals(3, handler.getAgreementVersion(context))
        assertEquals(3, handler.getAgreedVersion(context))
        assertEquals("second", handler.getAgreedPublisher(context))
        assertTrue(handler.isAdvertisingAccepted(context))
        assertEquals(3, handler.getLatestCompliance(context)!!.agreementVersion)

        // Auto-accept runs once: a newer version now waits for the user.
        assertFalse(handler.onComplianceUpdated(context, compliance(4)))
        assertTrue(handler.hasNewAgreementVersion(context))
        assertEquals("second", handler.getAgreedPublisher(context))
    }

    @Test
    fun aLaterAgreementDoesNotAutoAccept() {
        handler.setAgreedVersion(context, 2, null)
        VersionHandler().let {
            // This agreement, made through a new handler on the same context, is not the first, so
            // version 5 is not accepted automatically.
            it.setAgreedVersion(context, 2, null)
            assertFalse(it.onComplianceUpdated(context, compliance(5)))
        }
    }

    @Test
    fun anOlderVersionNeverReplacesTheCachedOne() {
        handler.onComplianceUpdated(context, compliance(4))
        // Version 2 is older than the cached 4, so it is ignored.
        handler.onComplianceUpdated(context, compliance(2))
        assertEquals(4, handler.getAgreementVersion(context))
        assertEquals(4, handler.getLatestCompliance(context)!!.agreementVersion)

        handler.reset(context)
        assertNull(handler.getLatestCompliance(context))
        // After reset the cache is empty, and the agreement version reads as 1.
        assertEquals(1, handler.getAgreementVersion(context))
    }

    @Test
    fun localizationReadsItsTextsAndSurvivesAParcel() {
        // The language EN comes back lowercased, absent texts read as an empty string, and keys
        // the class does not read stay in json.
        val json = JSONObject().put("language", "EN").put("gdpr_header", "Privacy").put("extra", "kept")
        val parcel = Parcel.obtain()
        Localization(json).writeToParcel(parcel, 0)
        // The position is moved back to the start so that the copy reads what was just written.
        parcel.setDataPosition(0)
        val copy = Localization.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("en", copy.language)
        assertEquals("Privacy", copy.header)
        assertEquals("", copy.text)
        assertEquals("kept", copy.json.getString("extra"))
    }
}
