package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Process-wide guard that ensures MobileAds initialization completes at most once.
 */
internal object SingleInit {

    internal var initialized = false
    private val mutex = Mutex()
    var weakApplicationContext: WeakReference<Context> = WeakReference(null)

    fun isInitialized(): Either<AdapterLoadError, Boolean> = success(initialized)

    suspend fun initialize(
        applicationContext: Context,
        initParams: GoogleInitParams
    ): Either<AdapterLoadError, Unit> {
        // The lock is held while initialization is suspended, so concurrent callers wait and then
        // return early once initialized is set.
        mutex.withLock {
            if (initialized) {
                return success(Unit)
            }
            // Keeps only a weak reference to the application context, so an Activity passed in is
            // never retained.
            weakApplicationContext = WeakReference(applicationContext.applicationContext)
            return wrapCallback(coroutineContext) { safeContinuation ->
                MobileAds.initialize(applicationContext) {
                    initialized = true
                    safeContinuation.resume(success(Unit))
                }
            }
        }
    }

    /**
     * Produces output like "[name=STATE,name=STATE]". A null status gives "[]".
     */
    internal fun getInitializedAdaptersAsString() =
        MobileAds.getInitializationStatus()?.adapterStatusMap
            ?.map {
                "${it.key}=${it.value.initializationState}"
            }.orEmpty().joinToString(
                separator = ",",
                prefix = "[",
                postfix = "]"
            )
}
