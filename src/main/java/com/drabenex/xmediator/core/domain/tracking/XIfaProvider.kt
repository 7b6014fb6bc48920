/*
 * Gives one install id per app storage. A volatile field serves it from memory, a mutex guards the
 * first read or creation, and the disk work runs on IO.
 */
package com.drabenex.xmediator.core.domain.tracking

import android.app.Application
import android.content.Context
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The SDK's own install id: made once, kept in the app's storage and read from memory after that.
 */
class XIfaProvider(private val application: Application) {
    private val mutex = Mutex()

    @Volatile
    private var xifa: String? = null

    /**
     * The check is repeated inside the lock, so concurrent first callers wait and all get the one
     * id the first caller stored.
     */
    suspend fun provide(): String = xifa ?: mutex.withLock {
        xifa ?: withContext(Dispatchers.IO) {
            val preferences = application.getSharedPreferences("com.drabenex.xmediator", Context.MODE_PRIVATE)
            // A missing key creates a random UUID and saves it with apply. The cached field is set
            // at once, so later calls do not depend on the write finishing.
            preferences.getString(XIFA_KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(XIFA_KEY, it).apply()
            }
        }.also { xifa = it }
    }

    private companion object {
        const val XIFA_KEY = "xifa"
    }
}
