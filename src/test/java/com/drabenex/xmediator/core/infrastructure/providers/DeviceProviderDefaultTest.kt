/*
 * Checks that DeviceProviderDefault reads pixel size, density and phone or tablet type from the
 * current display, switched through Robolectric qualifiers.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceProviderDefaultTest {
    @Test
    fun `a screen of 7 inches or more across is a tablet`() {
        val application = RuntimeEnvironment.getApplication()
        // DeviceProperties needs the application before the provider reads device values.
        DeviceProperties.initialize(application)
        val provider = DeviceProviderDefault(XIfaProvider(application))

        // 1080x1920 px at 480 dpi: 4.6 inches.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi")
        // Each get reads the display as it is now, so a call after setQualifiers sees the new
        // screen: 360 dp at xxhdpi (3x) gives 1080 px.
        val phone = runBlocking { provider.get() }
        assertEquals(listOf(1080, 1920, 480, "phone"), listOf(phone.w, phone.h, phone.ppi, phone.deviceType))
        // 800x1280 px at 160 dpi: 9.4 inches.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi")
        assertEquals("tablet", runBlocking { provider.get() }.deviceType)
    }
}
