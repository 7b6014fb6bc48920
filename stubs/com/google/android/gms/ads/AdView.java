// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): an empty FrameLayout of the ad
// size. loadAd answers like the other loads; a loaded banner records its impression once it is in a window.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener listener;
    private boolean loaded;
    private boolean impressionRecorded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        float density = getContext().getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    /** The stand-in fetches no ad, so the unit is not kept. */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing and answers before returning, and it needs no size or unit id. Google's
     * AdView loads over the network, calls the listener later, and throws IllegalStateException if
     * the size or unit id was not set first.
     */
    public void loadAd(AdRequest request) {
        if (listener == null) return;
        LoadAdError error = MobileAds.loadError();
        loaded = error == null;
        if (error != null) {
            listener.onAdFailedToLoad(error);
            return;
        }
        listener.onAdLoaded();
        if (isAttachedToWindow()) post(this::recordImpression);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::recordImpression);
    }

    private void recordImpression() {
        if (!loaded || impressionRecorded || listener == null) return;
        impressionRecorded = true;
        listener.onAdImpression();
    }

    /** Removes the banner from its parent and stops all callbacks. */
    public void destroy() {
        listener = null;
        loaded = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
