package com.drabenex.xmediator.mediation.google_ads

/**
 * The partner params Google Mobile Ads is initialized with; MobileAds itself takes none of them.
 */
internal class GoogleInitParams(val params: Map<String, Any>)
