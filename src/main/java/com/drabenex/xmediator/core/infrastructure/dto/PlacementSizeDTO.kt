/*
 * Width and height pair that Gson maps to and from JSON keys with the same names.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class PlacementSizeDTO(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
)
