/*
 * Converts per-instance waterfall outcomes and show details into notification DTOs. toDto maps
 * each InternalInstanceResult to a result string and fills latency, error and track id only for
 * attempted instances. The private helper adds the identity fields and notify params taken from
 * the instance information. Show details keep the time to show and the error's class name.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.google.gson.annotations.SerializedName
import kotlin.time.Duration

/**
 * One waterfall instance in a notification: result is "success", "failure" or "unused"; latency
 * (ms), error and track_id only for the attempted ones.
 */
internal data class InstanceResultDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("result") val result: String,
    @SerializedName("latency") val latency: Long?,
    @SerializedName("error") val error: String?,
    @SerializedName("track_id") val trackId: String?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
)

/**
 * The list order is kept, matching the waterfall order of the input.
 */
internal fun List<InternalInstanceResult>.toDto(): List<InstanceResultDto> = map {
    /**
     * The failure's error text is its toString().
     */
    when (it) {
        is InternalInstanceResult.Success -> it.information.toDto("success", it.latency, null, it.trackId)
        is InternalInstanceResult.Failure -> it.instance.toDto("failure", it.latency, it.error.toString(), it.trackId)
        is InternalInstanceResult.Unused -> it.information.toDto("unused", null, null, null)
    }
}

/**
 * inWholeMilliseconds truncates, so a latency of 1.9 ms is sent as 1.
 */
private fun InternalInstanceInformation.toDto(result: String, latency: Duration?, error: String?, trackId: String?) =
    InstanceResultDto(id, name, classname, ecpm, result, latency?.inWholeMilliseconds, error, trackId, notifyParams)

internal data class ShowDetailsDto(
    @SerializedName("time_to_show") val timeToShow: Long,
    @SerializedName("error") val error: String?,
)

/**
 * The error is sent as its simple class name, and as null when there is no showError.
 */
internal fun ShowDetails.toDto() = ShowDetailsDto(timeToShow, showError?.javaClass?.simpleName)
