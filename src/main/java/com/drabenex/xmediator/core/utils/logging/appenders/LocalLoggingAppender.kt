/*
 * Writes log messages to Android's logcat under a tag built from the XMed prefix and the category
 * value. The level chooses the Log priority.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

class LocalLoggingAppender : LoggingAppender {

    override fun sendLog(category: Category, level: Level, message: String) {

        when (level) {
            Level.DEBUG -> Log.d("[$TAG:${category.value}]", message)
            Level.INFO -> Log.i("[$TAG:${category.value}]", message)
            Level.WARN -> Log.w("[$TAG:${category.value}]", message)
            Level.ERROR -> Log.e("[$TAG:${category.value}]", message)
            else -> {}
        }
    }

    /**
     * All instances compare equal and share one hash, so a set of appenders holds at most one of
     * this class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    companion object {
        private const val TAG = "XMed"
    }
}
