/*
 * Reports country, user agent and OS version from the context's configuration, WebSettings and
 * Build; only UNSET requests get them.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.Key

object SoftwareProvider : DeviceInfoProvider() {
    override fun read(context: Context): Map<String, Any?> {
        val configuration = context.resources.configuration
        // From API 24 the first entry of the locale list is used; earlier versions have only the
        // single deprecated locale.
        val country = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales[0].country
        } else {
            @Suppress("DEPRECATION")
            configuration.locale.country
        }
        // The user agent comes from WebSettings; if that call throws or returns null, the JVM's
        // http.agent property is used instead, and it may itself be null. The OS version is
        // SDK_INT as text, for example "33".
        return mapOf(
            Key.SOFTWARE_COUNTRY.value to country,
            Key.SOFTWARE_USER_AGENT.value to
                (runCatching { WebSettings.getDefaultUserAgent(context) }.getOrNull() ?: System.getProperty("http.agent")),
            Key.SOFTWARE_OS_VERSION.value to Build.VERSION.SDK_INT.toString(),
            Key.SOFTWARE_OS_VERSION_RELEASE.value to Build.VERSION.RELEASE,
        )
    }
}
