// Stand-in for the Appnext ad SDK (ad services are not rebuilt here): loading completes at once, and
// showing reports the ad closed.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    private final String placementId;
    private OnAdClosed onAdClosed;
    private OnAdLoaded onAdLoaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
    }

    /**
     * Calls back at once, where the real SDK loads asynchronously.
     */
    public void loadAd() {
        onAdLoaded.adLoaded(placementId);
    }

    /**
     * Reports closed immediately and shows nothing.
     */
    public void showAd() {
        onAdClosed.onAdClosed();
    }
}
