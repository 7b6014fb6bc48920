/*
 * Process-wide flags held as plain vars on a singleton object. Most default to true;
 * bannerExponentialBackoffDisabled and isLatencyFixDisabled default to false.
 */
package com.drabenex.xmediator.core.utils

/**
 * Feature switches. They are read where each feature runs, so a change applies from then on.
 */
internal object XMediatorToggles {
    var anrTrackingEnabled = true
    var crashTrackingEnabled = true
    var bannerAppBidderSizeEnabled = true
    /**
     * These flags are named the other way round: setting a Disabled flag to true turns its feature
     * off, unlike the Enabled ones.
     */
    var bannerExponentialBackoffDisabled = false
    var bannerNativeImpressionEnabled = true
    var detectStrictModeViolationsEnabled = true
    var devicePropertiesEnabled = true
    var isBufferEnabled = true
    var isCMPConsentStringEnabled = true
    var isCircuitBreakerEnabled = true
    var isCleanWaterfallCacheEnabled = true
    var isLatencyFixDisabled = false
    var isPopulateExtrasEnabled = true
    var isResponseErrorLoggerV2Enabled = true
    var isSendReportsRetryEnabled = true
    var retryBannerWhenViewIsHiddenEnabled = true
    var trackingEnabled = true

    /** On: the SDK's server is the one HostSupplier names. */
    var xmediatorX3MHostDisabled = true
}
