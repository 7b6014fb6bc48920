/*
 * Defines the provider contract and the keys and levels shared by DeviceProperties and its
 * providers. DeviceInfoProvider fixes provide() so that device facts come only for UNSET.
 * CustomProvider implements InfoProvider directly and filters by each property's own level.
 */
package com.drabenex.android.xmediator.device_properties.domain

import android.content.Context

interface InfoProvider {
    /**
     * This provider's entries of the given level (every entry for UNSET).
     */
    fun provide(context: Context, level: InfoLevel): Map<String, Any?>
}

/**
 * UNSET asks for every entry; LOW matches only the properties added at LOW.
 */
enum class InfoLevel {
    UNSET,
    LOW,
}

/**
 * Each value is the map key under which a provider stores its entry, and the key that retrieve
 * looks up.
 */
enum class Key(val value: String) {
    SOFTWARE_COUNTRY("software_country"),
    SOFTWARE_USER_AGENT("software_user_agent"),
    SOFTWARE_OS_VERSION("software_os_version"),
    SOFTWARE_OS_VERSION_RELEASE("software_os_version_release"),
    HARDWARE_PIXELS_HEIGHT("hardware_pixels_height"),
    HARDWARE_PIXELS_WIDTH("hardware_pixels_width"),
    HARDWARE_DENSITY_DPI("hardware_density_dpi"),
    HARDWARE_ORIENTATION("hardware_orientation"),
    HARDWARE_BRAND("hardware_brand"),
    HARDWARE_MODEL("hardware_model"),
    HARDWARE_HWD("hardware_hwd"),
    CONNECTION_TYPE("connection_type"),
    MEMORY_TOTAL("memory_total"),
    MEMORY_FREE("memory_free"),
    MEMORY_THRESHOLD("memory_threshold"),
}

enum class CustomKey(val value: String) {
    ADS_IFA("ads_ifa"),
}

/**
 * Returns the map key for a custom key, which is its value.
 */
fun key(customKey: CustomKey): String = customKey.value

/**
 * The device's own facts belong to no level: they come only with UNSET.
 */
abstract class DeviceInfoProvider : InfoProvider {
    /**
     * Final, so subclasses cannot change the level rule; read runs only for UNSET, so a LOW
     * request makes no system reads.
     */
    final override fun provide(context: Context, level: InfoLevel): Map<String, Any?> =
        if (level == InfoLevel.UNSET) read(context) else emptyMap()

    protected abstract fun read(context: Context): Map<String, Any?>
}
