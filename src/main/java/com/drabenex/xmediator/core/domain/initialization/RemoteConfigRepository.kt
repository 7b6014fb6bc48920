/*
 * Saving may suspend, while hasKey and get read the stored values without suspending.
 */
package com.drabenex.xmediator.core.domain.initialization

/**
 * The remote config of the last init response, kept across sessions.
 */
internal interface RemoteConfigRepository {
    suspend fun save(remoteConfig: Map<String, Any>)

    fun hasKey(key: String): Boolean

    fun get(key: String): Any?
}
