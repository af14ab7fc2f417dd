// Stand-in for the StartApp ad SDK (ad services are not rebuilt here).
package com.startapp.android.publish.adsCommon;

public class Ad {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
