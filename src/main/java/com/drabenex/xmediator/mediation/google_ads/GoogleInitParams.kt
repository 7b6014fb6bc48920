package com.drabenex.xmediator.mediation.google_ads

/**
 * What SingleInit initializes Google Mobile Ads with: MobileAds itself takes no partner params.
 */
internal class GoogleInitParams
