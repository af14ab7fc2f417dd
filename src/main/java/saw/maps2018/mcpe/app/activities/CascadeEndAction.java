/*
 * Lists the three ways an interstitial ad cascade can finish.
 */
package saw.maps2018.mcpe.app.activities;

public enum CascadeEndAction {
    SHOW_INFO_SCREEN,
    SHOW_INSTALL_SCREEN,
    DOWNLOAD_MAP,
}
