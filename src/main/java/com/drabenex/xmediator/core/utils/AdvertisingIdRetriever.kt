/*
 * Reads the Google advertising id on the IO dispatcher, because AdvertisingIdClient blocks and
 * must not be called on the main thread.
 */
package com.drabenex.xmediator.core.utils

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdvertisingIdRetriever {
    suspend fun retrieveAdvertisingId(application: Application): String = withContext(Dispatchers.IO) {
        AdvertisingIdClient.getAdvertisingIdInfo(application).id
    }
}
