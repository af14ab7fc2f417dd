/*
 * Checks how CascadeAds.NetworksInfo, parsed by Gson from lenient JSON with unquoted names,
 * chooses the interstitial network for each step of an end action and finds each network's
 * placement ids.
 */
package saw.maps2018.mcpe.app;

import static org.junit.Assert.assertEquals;
import static saw.maps2018.mcpe.app.activities.CascadeEndAction.DOWNLOAD_MAP;
import static saw.maps2018.mcpe.app.activities.CascadeEndAction.SHOW_INFO_SCREEN;
import static saw.maps2018.mcpe.app.activities.CascadeEndAction.SHOW_INSTALL_SCREEN;

import com.google.gson.Gson;

import org.junit.Test;

import saw.maps2018.mcpe.app.async.CascadeAds;

public class CascadeAdsTest {

    private static CascadeAds.NetworksInfo info(String json) {
        return new Gson().fromJson(json, CascadeAds.NetworksInfo.class);
    }

    @Test
    public void eachEndActionWalksItsOwnListAndEndsOnZero() {
        // The three lists line up with SHOW_INFO_SCREEN, SHOW_INSTALL_SCREEN and DOWNLOAD_MAP in
        // that order, and step 1 past the end of [3] gives 0, which ends the cascade.
        CascadeAds.NetworksInfo info = info("{interstitialOrder: [[1, 2], [3], [2, 1]]}");
        assertEquals(1, info.getInterstitialNetworkId(0, SHOW_INFO_SCREEN));
        assertEquals(2, info.getInterstitialNetworkId(1, SHOW_INFO_SCREEN));
        assertEquals(3, info.getInterstitialNetworkId(0, SHOW_INSTALL_SCREEN));
        assertEquals(0, info.getInterstitialNetworkId(1, SHOW_INSTALL_SCREEN));
        assertEquals(2, info.getInterstitialNetworkId(0, DOWNLOAD_MAP));
        assertEquals(1, info.getInterstitialNetworkId(1, DOWNLOAD_MAP));
    }

    @Test
    public void missingListsFallBackToListZeroAndNoListsGiveZero() {
        // Only list zero exists, so every action uses [3, 1]: install's step 0 is 3 and download's
        // step 1 is 1.
        CascadeAds.NetworksInfo info = info("{interstitialOrder: [[3, 1]]}");
        assertEquals(3, info.getInterstitialNetworkId(0, SHOW_INSTALL_SCREEN));
        assertEquals(1, info.getInterstitialNetworkId(1, DOWNLOAD_MAP));
        // An empty order and a missing field both give 0 rather than throwing.
        assertEquals(0, info("{interstitialOrder: []}").getInterstitialNetworkId(0, SHOW_INFO_SCREEN));
        assertEquals(0, info("{}").getInterstitialNetworkId(0, DOWNLOAD_MAP));
    }

    @Test
    public void interstitialPlacementIdsComeFromTheirNetwork() {
        // Each network's id is found by its networkType, not by its position in the list.
        CascadeAds.NetworksInfo info = info("{interstitials: [{networkType: STARTAPP, placementId: s},"
                + " {networkType: ADMOB, placementId: a}, {networkType: APPNEXT, placementId: n}]}");
        assertEquals("a", info.getAdmobInterstitialAdUnitId());
        assertEquals("n", info.getAppNextPlacementId());
        assertEquals("s", info.getStartAppId());
        // A network absent from the config yields an empty string, not null.
        assertEquals("", info("{}").getStartAppId());
    }

    @Test
    public void bannerPlacementIdsComeFromTheSlotOfTheirNetwork() {
        CascadeAds.NetworksInfo info = info("{firstBannerNetwork: ADMOB, firstBannerPlacementId: f,"
                + " secondBannerNetwork: APPNEXT, secondBannerPlacementId: s}");
        assertEquals("f", info.getAdmobBannerPlacementId());
        assertEquals("s", info.getAppnextBannerPlacementId());
        // Swapping the slots swaps the results, so each id follows the network named for its slot.
        info = info("{firstBannerNetwork: APPNEXT, firstBannerPlacementId: f,"
                + " secondBannerNetwork: ADMOB, secondBannerPlacementId: s}");
        assertEquals("s", info.getAdmobBannerPlacementId());
        assertEquals("f", info.getAppnextBannerPlacementId());
        // A slot holding a third network fills neither getter, and both fall back to the empty
        // string.
        info = info("{firstBannerNetwork: STARTAPP, firstBannerPlacementId: f}");
        assertEquals("", info.getAdmobBannerPlacementId());
        assertEquals("", info.getAppnextBannerPlacementId());
    }
}
