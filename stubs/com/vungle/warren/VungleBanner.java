// Stand-in for the Vungle SDK's banner view (com.vungle.warren.VungleBanner): an empty FrameLayout of the banner's
// size that reports its start and impression once it is in a window.
package com.vungle.warren;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class VungleBanner extends FrameLayout {
    private final String placementId;
    private PlayAdCallback callback;
    private boolean started;

    VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports start and view once, after attaching; it never reports clicks or an end, as the
        // SDK's banner can.
        post(() -> {
            if (started || callback == null) return;
            started = true;
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    /** Removes the banner from its parent and stops all callbacks. */
    public void destroyAd() {
        callback = null;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
