/*
 * Messages for a single task loop that owns the ad buffer: requests to load, finished loads, and
 * requests to take an ad, the last carrying its own reply slot.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * The events of the ad buffer's task loop.
 */
sealed class BufferEvent {
    /** Load one ad for the placement. */
    data class ReceiveJob(val placement: Placement) : BufferEvent()

    /** A load finished, filled or not. */
    data class AdLoaded(val adBuffer: AdBuffer) : BufferEvent()

    /** Hand out the oldest buffered ad of the placement; job completes once adBufferResult is set. */
    class GetAdBuffer(val placement: Placement) : BufferEvent() {
        /**
         * GetAdBuffer is a plain class, so two requests for the same placement stay distinct, each
         * with its own job. Callers wait on this job before reading adBufferResult, which is null
         * until the loop sets it.
         */
        val job: CompletableJob = Job()
        var adBufferResult: AdBuffer? = null
    }
}
