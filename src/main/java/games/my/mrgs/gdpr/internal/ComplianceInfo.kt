/*
 * Reads the server's compliance answer into typed values, keeping the whole object as
 * originalJson.
 */
package games.my.mrgs.gdpr.internal

import org.json.JSONObject

private const val J_COUNTRY = "country"
private const val J_CITY = "city"
private const val J_GDPR_DATE = "gdprVersion"
private const val J_GDPR_VERSION = "gdprVersion"
private const val J_SHOW_GDPR = "showGDPR"
private const val J_SHOW_CCPA = "showCCPA"
private const val J_SHOW_COPPA = "showCOPPA"
private const val J_CHANGING_GDPR_VERSION = "changingGdprVersion"
private const val J_NEW_PUBLISHER = "newPublisher"

/**
 * The values are read once at construction; later changes to the JSONObject do not update them.
 */
internal class ComplianceInfo(val originalJson: JSONObject) {
    /**
     * optInt gives 0 when the key is missing or not a number.
     */
    val agreementVersion: Int = originalJson.optInt(J_GDPR_VERSION)
    val agreementTime: Long = originalJson.optLong(J_GDPR_DATE)

    /** Null keeps the publisher stored before. */
    val publisher: String? = originalJson.optString(J_NEW_PUBLISHER).ifEmpty { null }
}
