// Stand-in for the Appnext ad SDK (ad services are not rebuilt here).
package com.appnext.core;

public class AppnextError {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
