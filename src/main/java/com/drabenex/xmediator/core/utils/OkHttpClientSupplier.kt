/*
 * Hands out a constructor reference, so each call of the returned function makes a new
 * OkHttpClient.
 */
package com.drabenex.xmediator.core.utils

import okhttp3.OkHttpClient

internal object OkHttpClientSupplier {
    fun getOkHttpClient(): () -> OkHttpClient = ::OkHttpClient
}
