// Stand-in for the Appnext ad SDK (ad services are not rebuilt here): the banner is a plain blue bar,
// shown and hidden through its visibility.
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLUE);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerSize(BannerSize bannerSize) {
    }

    /**
     * Loads nothing, unlike the real view.
     */
    public void loadAd(BannerAdRequest request) {
    }

    public void setBannerListener(BannerListener listener) {
    }
}
