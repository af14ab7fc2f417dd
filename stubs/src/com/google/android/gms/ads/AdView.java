// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): the banner is a plain green
// bar, shown and hidden through its visibility.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GREEN);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Loads nothing, unlike the real view.
     */
    public void loadAd(AdRequest request) {
    }
}
