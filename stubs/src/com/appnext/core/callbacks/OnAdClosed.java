// Stand-in for the Appnext ad SDK (ad services are not rebuilt here).
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
