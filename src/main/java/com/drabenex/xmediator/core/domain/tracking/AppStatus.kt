/*
 * Visibility of the app, and the interface that reports it on request.
 */
package com.drabenex.xmediator.core.domain.tracking

/**
 * visibility is "foreground" or "background".
 */
internal data class AppStatus(val visibility: String)

internal interface AppStatusProvider {
    fun get(): AppStatus
}
