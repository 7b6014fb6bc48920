// Stand-in for the Chartboost SDK's banner view (com.chartboost.sdk.ads.Banner): an empty FrameLayout of the asked
// size. cache() readies it once the SDK has started (unless a test set Chartboost.failCacheWith); after show(), the
// ad counts as shown and its impression is recorded once the view is in a window.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;

public final class Banner extends FrameLayout {
    public enum BannerSize {
        STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90);

        final int width;
        final int height;

        BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private BannerCallback callback;
    private boolean cached;
    private boolean showing;

    /**
     * The location is ignored and nothing is drawn, whereas the Chartboost banner loads an ad for
     * its location and renders it.
     */
    public Banner(Context context, String location, BannerSize size, BannerCallback callback) {
        super(context);
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    /**
     * Answers before returning, whereas the Chartboost SDK loads over the network and calls back
     * later.
     */
    public void cache() {
        if (callback == null) return;
        CacheError.Code failure = !Chartboost.isSdkStarted() ? CacheError.Code.SESSION_NOT_STARTED : Chartboost.failCacheWith;
        cached = failure == null;
        callback.onAdLoaded(failure == null ? null : new CacheError(failure));
    }

    public void show() {
        if (callback == null) return;
        if (!cached) {
            callback.onAdShown(new ShowError(ShowError.Code.NO_CACHED_AD));
            return;
        }
        showing = true;
        if (isAttachedToWindow()) post(this::recordShow);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showing) post(this::recordShow);
    }

    private void recordShow() {
        if (!showing || callback == null) return;
        showing = false;
        callback.onAdShown(null);
        callback.onImpressionRecorded();
    }

    /** Removes the banner from its parent and stops all callbacks. */
    public void detach() {
        callback = null;
        cached = false;
        showing = false;
        if (getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getParent()).removeView(this);
    }
}
