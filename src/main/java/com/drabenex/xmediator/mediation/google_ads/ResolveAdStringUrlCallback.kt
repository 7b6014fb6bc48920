package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdRequest

/**
 * Turns the HTTP result of resolving an ad string into the adapter's AdRequest result. onResult is
 * called once per invocation.
 */
internal class ResolveAdStringUrlCallback(
    val onResult: (Either<AdapterLoadError, AdRequest>) -> Unit,
    val resolver: AdRequestResolver
) : (Either<HttpError, String>) -> Unit {
    override fun invoke(it: Either<HttpError, String>) {
        when (it) {
            is Either.Error -> onResult(
                error(
                    AdapterLoadError.RequestFailed(
                        AD_STRING_RESOLVE_FAILURE_ERROR,
                        it.error.message
                    )
                )
            )
            is Either.Success -> {
                resolver.adRequest.apply {
                    // The resolved string becomes the ad string of the request that is built.
                    setAdString(it.value)
                }.let { adRequest ->
                    onResult(success(adRequest.build()))
                }
            }
        }
    }

}
