/*
 * Holds the ad-network and map settings parsed from the server's JSON, plus lookups that pick an
 * id out of them. Interstitial placement ids are found by matching a network type string in the
 * interstitials list. Banner ids come from two banner slots, and the second slot is checked first.
 * The interstitial network for an attempt is read from a priority list chosen by the end action.
 * The network type strings and their numeric ids are constants at the end.
 */
package saw.maps2018.mcpe.app.async;

import java.util.List;

import saw.maps2018.mcpe.app.activities.CascadeEndAction;

@SuppressWarnings("unused")
public class CascadeAds {

    public static class NetworksInfo {
        public List<List<Integer>> interstitialOrder;
        public String firstBannerNetwork;
        public String firstBannerPlacementId;
        public String secondBannerNetwork;
        public String secondBannerPlacementId;
        public String moreApps;
        public List<MapInfo> maps;
        public List<InterstitialInfo> interstitials;

        public String getStartAppId() {
            return getPlacementIdForNetwork(STARTAPP_NETWORK_TYPE);
        }

        public String getAdmobAppId() {
            return "";
        }

        public String getAdmobInterstitialAdUnitId() {
            return getPlacementIdForNetwork(ADMOB_NETWORK_TYPE);
        }

        public String getAppNextPlacementId() {
            return getPlacementIdForNetwork(APPNEXT_NETWORK_TYPE);
        }

        /**
         * Scans in list order and returns the placementId of the first entry whose networkType
         * matches, so with duplicates the first one wins. Returns "" when the list is null or
         * nothing matches. Calling equals on the argument means an entry with a null networkType
         * is skipped without error.
         */
        private String getPlacementIdForNetwork(String networkType) {
            String placementId = "";
            if (interstitials != null) {
                for (InterstitialInfo interstitial : interstitials) {
                    if (networkType.equals(interstitial.networkType)) {
                        placementId = interstitial.placementId;
                        break;
                    }
                }
            }
            return placementId;
        }

        public String getAdmobBannerPlacementId() {
            // The second slot takes precedence, so if both slots are ADMOB,
            // secondBannerPlacementId is returned. A null network in either slot simply fails its
            // match.
            if (ADMOB_NETWORK_TYPE.equals(secondBannerNetwork)) {
                return secondBannerPlacementId;
            } else if (ADMOB_NETWORK_TYPE.equals(firstBannerNetwork)) {
                return firstBannerPlacementId;
            }
            return "";
        }

        public String getAppnextBannerPlacementId() {
            if (APPNEXT_NETWORK_TYPE.equals(secondBannerNetwork)) {
                return secondBannerPlacementId;
            } else if (APPNEXT_NETWORK_TYPE.equals(firstBannerNetwork)) {
                return firstBannerPlacementId;
            }
            return "";
        }

        /**
         * Example: interstitialOrder [[1,2],[3]] with DOWNLOAD_MAP has only two lists, so it falls
         * back to list 0. There tryNumber 1 gives 2 and tryNumber 2 gives 0. Null or empty
         * interstitialOrder also gives 0.
         */
        public int getInterstitialNetworkId(int tryNumber, CascadeEndAction endAction) {
            int networkId = 0;
            if (interstitialOrder != null && !interstitialOrder.isEmpty()) {
                // Each end action has its own priority list; fall back to the first one
                List<Integer> priorities = null;
                switch (endAction) {
                    case SHOW_INFO_SCREEN:
                        priorities = interstitialOrder.get(0);
                        break;
                    case SHOW_INSTALL_SCREEN:
                        if (interstitialOrder.size() > 1)
                            priorities = interstitialOrder.get(1);
                        break;
                    case DOWNLOAD_MAP:
                        if (interstitialOrder.size() > 2)
                            priorities = interstitialOrder.get(2);
                        break;
                }
                // This also covers any end action the switch does not list, as well as
                // SHOW_INSTALL_SCREEN or DOWNLOAD_MAP when their list is absent.
                if (priorities == null) {
                    priorities = interstitialOrder.get(0);
                }
                // tryNumber is a zero-based index into the priority list. Past its end the result
                // stays 0, which is none of the numeric network ids defined below.
                if (priorities.size() > tryNumber)
                    networkId = priorities.get(tryNumber);
            }
            return networkId;
        }


        public String getMapImageUrl() {
            if (maps == null || maps.isEmpty()) {
                return "";
            } else {
                // Only the first map is used, matching the download in FileForDownload.
                return maps.get(0).mapImage;
            }
        }
    }

    public static class InterstitialInfo {
        /**
         * Compared against the *_NETWORK_TYPE strings below. The id field is not read in this
         * class.
         */
        public String networkType;
        public String placementId;
        public int id;
    }

    public static class MapInfo {
        public String mapName;
        public String mapUrl;
        public String mapCategory;
        public String mapDescription;
        public String mapImage;
    }

    public static final String APPNEXT_NETWORK_TYPE = "APPNEXT";
    public static final String STARTAPP_NETWORK_TYPE = "STARTAPP";
    public static final String ADMOB_NETWORK_TYPE = "ADMOB";

    /**
     * None of these ids is 0, so 0 from getInterstitialNetworkId cannot be mistaken for a network.
     */
    public static final int APPNEXT_NETWORK_TYPE_ID = 2;
    public static final int STARTAPP_NETWORK_TYPE_ID = 3;
    public static final int ADMOB_NETWORK_TYPE_ID = 1;
}
