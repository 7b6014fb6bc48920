/*
 * Passed to initialize's mediationCallback, holding each network's init result.
 */
package com.drabenex.xmediator.core.api.entities

data class MediationResult(val networkInitResults: List<NetworkInitResult>)
