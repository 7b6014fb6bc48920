/*
 * Holds one waterfall instance's settings and can reduce them to an InternalInstanceInformation
 * with id, name, classname, ecpm and notifyParams.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any>?
) {
    /**
     * Leaves params, timeout and confidence out of the result, and passes notifyParams through
     * even when it is null.
     */
    fun toInstanceInformation(): InternalInstanceInformation {
        return InternalInstanceInformation(this.id, this.name, this.classname, this.ecpm, notifyParams)
    }

    companion object {
        const val CONFIDENCE_LOW = 10
        const val CONFIDENCE_MEDIUM = 20
        const val CONFIDENCE_HIGH = 30
        const val CONFIDENCE_NONE = -1
    }
}
