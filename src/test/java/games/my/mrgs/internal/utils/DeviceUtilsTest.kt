/*
 * Checks under Robolectric what DeviceUtils reads from the device, and that an id it cannot use,
 * whether zeroed or hidden by anonymization, comes back as absent. Along the way the test changes
 * process-wide state: the id held by AdvertisingIdClient, the Android id in Secure settings, the
 * anonymization flag and the connectivity shadow. It puts the static switches back in finally
 * blocks.
 */
package games.my.mrgs.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import games.my.mrgs.internal.MRGServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {

    @Test
    fun readsTheDeviceAndCountsInvalidIdsAsAbsent() {
        val app = RuntimeEnvironment.getApplication()
        MRGServiceImpl.setAppContext(app)

        // The stand-in answers the zeroed id of a user who limits ad tracking.
        assertNull(DeviceUtils.getAdvertisingId())
        assertFalse(DeviceUtils.hasAdvertisingId())
        // The id set here lives in AdvertisingIdClient's static state, so the finally block clears
        // it even when the assertion fails.
        AdvertisingIdClient.setIdForTest("ad-1")
        try {
            assertEquals("ad-1", DeviceUtils.getAdvertisingId())
        } finally {
            AdvertisingIdClient.setIdForTest(null)
        }

        val vendorId = DeviceUtils.getVendorId()
        assertNotNull(vendorId)
        assertEquals(vendorId, DeviceUtils.getDeviceIdBlocking())

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        assertEquals("android-1", DeviceUtils.getAndroidId())
        // isAnonymizationEnabled is a static switch, so it is turned off again in finally and
        // later reads of the Android id see the stored value.
        DeviceUtils.isAnonymizationEnabled = true
        try {
            assertNull(DeviceUtils.getAndroidId())
        } finally {
            DeviceUtils.isAnonymizationEnabled = false
        }

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        assertTrue(DeviceUtils.isNetworkAvailable())
        // Only the active network info is cleared and the Wi-Fi capabilities stay set, yet the
        // test expects no network.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(DeviceUtils.isNetworkAvailable())

        assertEquals(WebSettings.getDefaultUserAgent(app), DeviceUtils.getUserAgent(app).get())
        assertEquals(app.applicationInfo.targetSdkVersion, DeviceUtils.getTargetVersion(app))
        // Robolectric's default device configuration is portrait, and this check relies on that.
        assertTrue(DeviceUtils.isPortraitOrientation(app))
    }
}
