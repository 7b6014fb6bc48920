/*
 * Passes on the stored REMOTE_CONFIG_KEY string from each Preferences snapshot, or null when the
 * key is missing.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasKeyFlowCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Callers must check for null to tell whether the key exists.
        collector.emit(
            value[DataStoreRemoteConfigRepository.REMOTE_CONFIG_KEY]
        )
    }
}
