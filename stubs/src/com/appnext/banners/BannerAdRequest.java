// Stand-in for the Appnext ad SDK (ad services are not rebuilt here).
package com.appnext.banners;

public class BannerAdRequest {
}
