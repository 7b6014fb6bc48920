/*
 * Reads system memory through ActivityManager into a MemoryInfo, then reports the total, available
 * and threshold figures, each passed through megabytes.
 */
package com.drabenex.android.xmediator.device_properties.device.memory

import android.app.ActivityManager
import android.content.Context
import com.drabenex.android.xmediator.device_properties.domain.DeviceInfoProvider
import com.drabenex.android.xmediator.device_properties.domain.Key

/**
 * Memory figures in MB.
 */
object MemoryProvider : DeviceInfoProvider() {
    override fun read(context: Context): Map<String, Any?> {
        // getMemoryInfo fills this object in place; it does not return a new one.
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return mapOf(
            Key.MEMORY_TOTAL.value to megabytes(memoryInfo.totalMem),
            Key.MEMORY_FREE.value to megabytes(memoryInfo.availMem),
            Key.MEMORY_THRESHOLD.value to megabytes(memoryInfo.threshold),
        )
    }

    /**
     * Integer division drops the remainder: 3221225472 bytes gives 3072, and 1048575 bytes gives
     * 0.
     */
    private fun megabytes(bytes: Long): Int = (bytes / (1024 * 1024)).toInt()
}
