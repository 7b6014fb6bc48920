/*
 * Forwards each Preferences snapshot downstream as its REMOTE_CONFIG_KEY value, or null when that
 * key is absent.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GetConfigFlowCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits once per snapshot without filtering, so unchanged values are repeated.
        collector.emit(
            value[DataStoreRemoteConfigRepository.REMOTE_CONFIG_KEY]
        )
    }
}
