/*
 * Gathers software, hardware, network, memory and custom device properties in one map request and
 * turns them into a Device. Any missing key falls back to a fixed default. The screen size and
 * density are each read once and used both as raw fields and to classify the screen as phone or
 * tablet by its diagonal. The xifa value comes from the injected provider, not from the property
 * map.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.retrieve
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import kotlin.math.pow
import kotlin.math.sqrt

class DeviceProviderDefault(private val xifaProvider: XIfaProvider) : DeviceProvider {

	/**
	 * All five provider classes are queried together at InfoLevel.UNSET, and the resulting map is
	 * used only inside the let block.
	 */
	override suspend fun get(): Device = DeviceProperties.getInfoMap(
		listOf(
			SoftwareProvider::class,
			HardwareProvider::class,
			NetworkProvider::class,
			MemoryProvider::class,
			CustomProvider::class
		),
		InfoLevel.UNSET
	).let { info ->
		val pixelsHeight = info.retrieve(Key.HARDWARE_PIXELS_HEIGHT, 0)
		// A missing size or density defaults to 0, which getDeviceType below receives unchanged.
		val pixelsWidth = info.retrieve(Key.HARDWARE_PIXELS_WIDTH, 0)
		val dpi = info.retrieve(Key.HARDWARE_DENSITY_DPI, 0)
		// The os field is fixed to "android". Missing strings become empty, orientation becomes
		// "portrait", the OS versions become "0" and the memory figures become -1.
		Device(
			country = info.retrieve(Key.SOFTWARE_COUNTRY, ""),
			ua = info.retrieve(Key.SOFTWARE_USER_AGENT, ""),
			deviceType = getDeviceType(pixelsWidth, pixelsHeight, dpi),
			orientation = info.retrieve(Key.HARDWARE_ORIENTATION, "portrait"),
			make = info.retrieve(Key.HARDWARE_BRAND, ""),
			model = info.retrieve(Key.HARDWARE_MODEL, ""),
			os = "android",
			osv = info.retrieve(Key.SOFTWARE_OS_VERSION, "0"),
			osvr = info.retrieve(Key.SOFTWARE_OS_VERSION_RELEASE, "0"),
			hwv = info.retrieve(Key.HARDWARE_HWD, ""),
			h = pixelsHeight,
			w = pixelsWidth,
			ppi = dpi,
			ifa = info.retrieve(CustomKey.ADS_IFA, ""),
			xifa = xifaProvider.provide(),
			connectionType = info.retrieve(Key.CONNECTION_TYPE, ""),
			memoryTotal = info.retrieve(Key.MEMORY_TOTAL, -1),
			memoryFree = info.retrieve(Key.MEMORY_FREE, -1),
			memoryThreshold = info.retrieve(Key.MEMORY_THRESHOLD, -1),
		)
	}

	/**
	 * Treats pixels divided by density as inches. For example, 1080x1920 at 420 dpi gives about
	 * 2.57x4.57 inches, a diagonal of about 5.24, so the result is "phone". A screen of 1600x2560
	 * at 320 dpi gives 5x8 inches, a diagonal of about 9.43, so the result is "tablet".
	 */
	private fun getDeviceType(pixelsWidth: Int, pixelsHeight: Int, ppi: Int): String {
		// Converting to Double gives fractional inches. If ppi is 0, a nonzero pixel count gives
		// Infinity, which yields "tablet", and all zeros give NaN, which yields "phone".
		val widthInches = pixelsWidth / ppi.toDouble()
		val heightInches = pixelsHeight / ppi.toDouble()
		val diagonalInches = sqrt(widthInches.pow(2) + heightInches.pow(2))

		// A screen is generally considered to be a tablet if it
		// is equal to or larger than 7 inches (17.78 cm)
		return if (diagonalInches >= 7.0) "tablet" else "phone"
	}
}
