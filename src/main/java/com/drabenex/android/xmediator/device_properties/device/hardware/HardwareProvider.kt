/*
 * Reads screen size, density and orientation from the context's resources, and brand, model and
 * hardware from Build, each under its Key. As a DeviceInfoProvider it answers only UNSET requests.
 */
package com.drabenex.android.xmediator.device_properties.device.hardware

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.Key

object HardwareProvider : DeviceInfoProvider() {
    override fun read(context: Context): Map<String, Any?> {
        // Taken from the given context's resources, so the figures follow that context's display
        // configuration.
        val displayMetrics = context.resources.displayMetrics
        // Any orientation other than landscape, undefined included, is reported as "portrait".
        val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        return mapOf(
            Key.HARDWARE_PIXELS_HEIGHT.value to displayMetrics.heightPixels,
            Key.HARDWARE_PIXELS_WIDTH.value to displayMetrics.widthPixels,
            Key.HARDWARE_DENSITY_DPI.value to displayMetrics.densityDpi,
            Key.HARDWARE_ORIENTATION.value to if (landscape) "landscape" else "portrait",
            Key.HARDWARE_BRAND.value to Build.BRAND,
            Key.HARDWARE_MODEL.value to Build.MODEL,
            Key.HARDWARE_HWD.value to Build.HARDWARE,
        )
    }
}
