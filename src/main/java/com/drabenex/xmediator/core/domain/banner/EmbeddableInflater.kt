/*
 * Keeps one container sized from the banner's dp size and swaps each newly loaded adapter view
 * into it.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Banner

/**
 * Holds the banner's view and puts each loaded adapter's view into it.
 */
internal interface EmbeddableInflater {
    /** Null once destroyed. */
    val view: ViewVisibilityFrameLayout?

    fun inflate(adapter: BannerAdapter)

    fun destroy()
}

internal class EmbeddableInflaterDefault(context: Context, bannerSize: Banner.Size) : EmbeddableInflater {
    override var view: ViewVisibilityFrameLayout? = ViewVisibilityFrameLayout(context).apply {
        val density = context.resources.displayMetrics.density
        // Converts dp to pixels. A 320x50 banner at density 2.0 gets 640x100 px, and toInt drops
        // any fraction.
        layoutParams = ViewGroup.LayoutParams((bannerSize.width * density).toInt(), (bannerSize.height * density).toInt())
    }
        private set

    override fun inflate(adapter: BannerAdapter) {
        view?.run {
            // Removes the previous adapter's view first, so the container only ever holds one ad;
            // after destroy the whole call does nothing.
            removeAllViews()
            addView(adapter.view)
        }
    }

    override fun destroy() {
        view?.removeAllViews()
        view = null
    }
}
