package games.my.mrgs.gdpr.internal

private const val J_COUNTRY = "country"
private const val J_CITY = "city"
private const val J_GDPR_DATE = "gdprVersion"
private const val J_GDPR_VERSION = "gdprVersion"
private const val J_SHOW_GDPR = "showGDPR"
private const val J_SHOW_CCPA = "showCCPA"
private const val J_SHOW_COPPA = "showCOPPA"
private const val J_CHANGING_GDPR_VERSION = "changingGdprVersion"
private const val J_NEW_PUBLISHER = "newPublisher"
