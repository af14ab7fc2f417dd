// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): the ad callbacks, doing nothing.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
