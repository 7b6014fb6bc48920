package com.drabenex.xmediator.core.infrastructure.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// Maps each Preferences snapshot to its stored remote config value.
class GetConfigFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect starts its own upstream collection; nothing is cached or shared between
        // collectors.
        upstream.collect(
            GetConfigFlowCollector(collector)
        )
    }
}
