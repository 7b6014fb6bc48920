/*
 * Reports the active network's transport as a single connection_type entry; only UNSET requests
 * get it.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.Key

/**
 * The active network's transport; nothing without the permission to read it.
 */
object NetworkProvider : DeviceInfoProvider() {
    override fun read(context: Context): Map<String, Any?> = try {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Checked in order, so a network with both Wi-Fi and cellular transports reports "wifi",
        // and one with none of the three transports reports "unknown".
        val type = when {
            // Null capabilities lead to "none".
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "unknown"
        }
        mapOf(Key.CONNECTION_TYPE.value to type)
    } catch (e: SecurityException) {
        // Returning an empty map keeps the merge in getInfoMap going when the system refuses the
        // read.
        emptyMap()
    }
}
