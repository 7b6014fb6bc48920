/*
 * Fixed app details and a fixed device, shared by infrastructure tests so that request and report
 * builders get complete, stable input.
 */
package com.drabenex.xmediator.core.infrastructure

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.Device

internal val testAppDetails = AppDetails("key", "android", "1.9.0", "com.app", "2.0", "c1")

internal val testDevice = Device(
    "ES", "ua", "phone", "portrait", "make", "model", "android", "35", "15", "hw", 1920, 1080, 420, "ifa", "xifa",
    "wifi", 4000, 2000, 200,
)
