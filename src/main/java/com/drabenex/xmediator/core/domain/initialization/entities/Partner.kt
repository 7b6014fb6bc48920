/*
 * A network as configured by the server: its name, the classname that gets instantiated, its
 * bidding mode and raw params. value holds each mode's server string, and toInitPartner drops the
 * mode for initialization.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class Partner(
    val name: String,
    val classname: String,
    val mode: PartnerMode,
    val params: Map<String, Any>,
)

/**
 * WATERFALL is a partner that does not bid; it is also the mode of a missing or unknown value.
 */
internal enum class PartnerMode(val value: String) {
    WATERFALL("waterfall"),
    CLIENT_BIDDING("client_bidding"),
    SERVER_BIDDING("server_bidding"),
    CLIENT_AGGREGATOR("client_aggregator"),
}

/**
 * What a mediation network needs to start: its params, without the bidding mode.
 */
internal data class InitPartner(
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
)

internal fun Partner.toInitPartner(): InitPartner = InitPartner(name, classname, params)
