/*
 * One waterfall instance's outcome: its network, its ecpm and its status.
 */
package com.drabenex.xmediator.core.api.entities

data class InstanceResult(
    val networkName: String,
    val ecpm: Float,
    val status: Status,
) {
    enum class Status { SUCCESS, FAILURE, UNUSED }
}
