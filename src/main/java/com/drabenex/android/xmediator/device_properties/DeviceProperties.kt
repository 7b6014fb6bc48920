/*
 * Gathers device facts on request from a fixed set of providers and merges their maps into one;
 * custom properties from the app are stored through CustomProvider. initialize() must come first:
 * it keeps the application context, and getInfoMap returns an empty map until it has one. Reads
 * run on the IO dispatcher.
 */
package com.drabenex.android.xmediator.device_properties

import android.content.Context
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.InfoProvider
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Facts about the device, read from Android when asked, plus the custom properties the app added.
 * Nothing is read before initialize().
 */
object DeviceProperties {
    /**
     * Volatile, so a context set on one thread is seen by getInfoMap on the IO threads.
     */
    @Volatile
    private var context: Context? = null

    /**
     * Resolves the classes that callers pass to getInfoMap; a class that is not in this map is
     * dropped.
     */
    private val providers: Map<KClass<out InfoProvider>, InfoProvider> = mapOf(
        SoftwareProvider::class to SoftwareProvider,
        HardwareProvider::class to HardwareProvider,
        NetworkProvider::class to NetworkProvider,
        MemoryProvider::class to MemoryProvider,
        CustomProvider::class to CustomProvider,
    )

    fun initialize(context: Context) {
        // The application context is kept instead of the given one, so an activity passed here is
        // not held.
        this.context = context.applicationContext
    }

    /**
     * The entries of the given providers; UNSET takes every entry, another level only the entries
     * of that level.
     */
    suspend fun getInfoMap(providers: List<KClass<out InfoProvider>>, level: InfoLevel): Map<String, Any?> {
        val context = context ?: return emptyMap()
        return withContext(Dispatchers.IO) {
            // Providers are merged in list order, and when two share a key the later one wins,
            // since Map plus keeps the right side. For example, [HardwareProvider, CustomProvider]
            // at LOW gives only the custom LOW entries, because device providers answer only
            // UNSET.
            providers.mapNotNull { this@DeviceProperties.providers[it] }
                .fold(emptyMap()) { info, provider -> info + provider.provide(context, level) }
        }
    }

    fun addCustomProperty(property: Pair<String, Any?>, level: InfoLevel) {
        CustomProvider.add(property, level)
    }
}
