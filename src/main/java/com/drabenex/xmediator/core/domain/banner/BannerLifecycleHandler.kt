/*
 * Ties a banner's pause and resume to whether its container can be seen.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * Makes a banner's timers count only while its view is visible. The collection ends when the
 * banner's scope is cancelled on destroy.
 */
internal class BannerLifecycleHandler {
    suspend fun initialize(banner: Banner) {
        // A banner with no view makes the call return at once, and the banner is then neither
        // paused nor resumed.
        banner.viewInternal?.visibilityFlow?.collect { visible ->
            if (visible) banner.resume() else banner.pause()
        }
    }
}
