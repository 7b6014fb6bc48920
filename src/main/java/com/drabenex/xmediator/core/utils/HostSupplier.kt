/*
 * The property is read on every call, so a value set later is picked up by the next call.
 */
package com.drabenex.xmediator.core.utils

/**
 * The SDK server's base URL: the system property `xmediator.host`, else the default host.
 */
internal object HostSupplier {
    fun getHost(): String = System.getProperty("xmediator.host") ?: "https://mediation.example"
}
