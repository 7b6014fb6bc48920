package com.drabenex.xmediator.core.infrastructure.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// Maps each Preferences snapshot to its stored remote config value.
class HasKeyFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Every collect subscribes upstream anew, so each collector receives the full sequence
        // independently.
        upstream.collect(
            HasKeyFlowCollector(collector)
        )
    }
}
