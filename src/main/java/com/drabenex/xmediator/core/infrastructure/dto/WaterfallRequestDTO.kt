/*
 * Wire form of a waterfall request. from flattens a WaterfallRequest: the ad type as its value
 * string, app and SDK info, device, app status, user and custom properties, stats, consent, an
 * optional placement size and the bids. ConsentDTO pulls the nullable consent flags and the CMP
 * strings out of the enriched consent. BidsDTO keeps only successful bids, server params keyed by
 * partner name and client bids with their latency, so partners that failed to bid are absent from
 * the payload.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * placementSize is null unless the request carries a banner size.
 */
internal data class WaterfallRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any>,
    @SerializedName("custom_event_properties") val customEventProperties: Map<String, Any>,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("consent") val consent: ConsentDTO,
    @SerializedName("placement_size") val placementSize: PlacementSizeDTO?,
    @SerializedName("bids") val bids: BidsDTO,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
) {
    companion object {
        /**
         * The arguments are positional and must match the constructor order. Many neighbouring
         * fields are Maps or Strings, so a swap compiles but sends wrong data.
         */
        fun from(request: WaterfallRequest) = WaterfallRequestDTO(
            request.sessionId,
            request.placementId,
            request.adType.value,
            request.appDetails.toAppInfoDto(),
            request.appDetails.toSdkInfoDto(),
            DeviceDTO.from(request.device),
            AppStatusDTO.from(request.appStatus),
            UserPropertiesDto.from(request.userProperties),
            CustomEventPropertiesDto.from(request.customProperties),
            request.stats,
            ConsentDTO.from(request.consent),
            request.bannerSize?.let { PlacementSizeDTO(it.width, it.height) },
            BidsDTO.from(request.bidResult),
            request.test,
            request.verbose,
        )
    }
}

/**
 * The app's consent flags, the CMP strings and the economic area; null where unknown.
 */
internal data class ConsentDTO(
    @SerializedName("has_user_consent") val hasUserConsent: Boolean?,
    @SerializedName("do_not_sell") val doNotSell: Boolean?,
    @SerializedName("tcf_string") val tcfString: String?,
    @SerializedName("us_privacy_string") val usPrivacyString: String?,
    @SerializedName("economic_area") val economicArea: String?,
) {
    companion object {
        /**
         * Missing consentInformation makes both flags null, and a missing economic area gives a
         * null economic_area.
         */
        fun from(consent: CMPEnrichedConsent) = ConsentDTO(
            consent.consentInformation?.hasUserConsent,
            consent.consentInformation?.doNotSell,
            consent.tcString,
            consent.usPrivacyString,
            consent.economicArea?.value,
        )
    }
}

/**
 * Only the bids that succeeded: server bidder params by partner name, and the client bids.
 */
internal data class BidsDTO(
    @SerializedName("server") val server: Map<String, Map<String, Any>>,
    @SerializedName("client") val client: List<ClientBidDTO>,
) {
    companion object {
        /**
         * Error results are skipped, so failed partners send nothing.
         */
        fun from(bidResult: BidResult) = BidsDTO(
            bidResult.serverBidResults.mapNotNull { result ->
                (result.serverParams as? Either.Success)?.let { result.partnerName to it.value.params }
            }.toMap(),
            bidResult.clientBidResults.mapNotNull { result ->
                (result.clientBid as? Either.Success)?.value?.let {
                    // Bidder and provider ids come from the adapter configuration; cpm and
                    // metadata come from the bid itself.
                    ClientBidDTO(
                        result.configuration.bidderId,
                        result.configuration.providerId,
                        it.cpm,
                        it.metadata,
                        result.duration.inMilliseconds(),
                    )
                }
            },
        )
    }
}

/**
 * The latency is sent as a whole number of milliseconds.
 */
internal data class ClientBidDTO(
    @SerializedName("bidder_id") val bidderId: String,
    @SerializedName("provider_id") val providerId: String,
    @SerializedName("cpm") val cpm: Float,
    @SerializedName("metadata") val metadata: Map<String, Any>,
    @SerializedName("latency") val latency: Long,
)
