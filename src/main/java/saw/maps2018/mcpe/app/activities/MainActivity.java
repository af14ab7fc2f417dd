/*
 * Drives one screen that first fetches an ad-network config and then chains interstitial ads from
 * several networks. The chain ends by showing an info screen, showing an install screen or
 * downloading a map. onResume calls loadJson, whose callback stores the config in info, loads the
 * map image, starts the three ad SDKs and hides the splash after a delay. Each button handler sets
 * cascadeEndAction, resets cascadeIndex to -1 and calls cascade, which asks the config which
 * network comes next. Each network's close callback, or an ad that is not ready, advances the
 * cascade again. The load methods and cascade read ids from info, so they must run only after the
 * config has loaded.
 */
package saw.maps2018.mcpe.app.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.base.Appnext;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import io.fabric.sdk.android.Fabric;

import saw.maps2018.mcpe.app.R;
import saw.maps2018.mcpe.app.async.CascadeAds;
import saw.maps2018.mcpe.app.async.FileForDownload;
import saw.maps2018.mcpe.app.async.JsonForWork;
import saw.maps2018.mcpe.app.utils.NetworkUtil;

public class MainActivity extends AppCompatActivity {

    /**
     * Config returned by the JSON request. It stays null until a request succeeds, which is how
     * onResume decides whether to request again.
     */
    private CascadeAds.NetworksInfo info;
    private static final String TAG = "bla";
    /**
     * Milliseconds the splash stays visible after the config arrives, here five seconds.
     */
    private static final long SPLASH_DELAY = 5000L;
    /**
     * What cascade does once the config reports no further network. Each button handler sets it
     * before starting a cascade.
     */
    private CascadeEndAction cascadeEndAction;
    /**
     * Current step of the cascade. It is reset to -1 because cascade increments before looking up,
     * so the first lookup uses index 0.
     */
    private int cascadeIndex;
    /**
     * True while a config request is running, so a resume during that time does not start a second
     * request.
     */
    private boolean jsonLoading;
    private ImageView imageMain, imageMain2, mainSplash;
    private FrameLayout bannersContainer;
    private View screenInfo, screenInstall;

    private Button retryButton;

    private Interstitial appNextInterstitialAd;
    private BannerView appnextBanner;
    private InterstitialAd admobInterstitialAd;
    private AdView admobBannerAdView;
    private StartAppAd startappInterstitial;
    private Banner startAppBanner;

    /**
     * Download progress dialog. It is null whenever none is showing, which lets the download
     * callback tell whether the activity was stopped meanwhile.
     */
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        bannersContainer = findViewById(R.id.vg_banners_container);
        mainSplash = findViewById(R.id.main_splash);
        retryButton = findViewById(R.id.retry);
        imageMain2 = findViewById(R.id.img_main2);
        imageMain = findViewById(R.id.img_main);
        startAppBanner = findViewById(R.id.startAppBanner);
        screenInfo = findViewById(R.id.screen_info);
        screenInstall = findViewById(R.id.screen_install);
        // Both end screens start hidden. cascade reveals one of them, and onBackPressed hides it
        // again.
        screenInfo.setVisibility(View.GONE);
        screenInstall.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // info stays null until a config loads successfully, so every resume retries until then,
        // unless a request is still in flight.
        if (info == null && !jsonLoading) {
            loadJson(null);
        }
    }

    private void showRetryButton() {
        Log.d(TAG, "showRetryButton");
        mainSplash.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);

    }

    private void hideRetryButton() {
        Log.d(TAG, "hideRetryButton");
        retryButton.setVisibility(View.GONE);
    }

    private void loadAppNextInterstitial() {
        Log.d(TAG, "loadAppNextInterstitial");
        // A new Interstitial is built on every load. They all share one closed callback, so
        // closing any of them reloads and advances the cascade.
        appNextInterstitialAd = new Interstitial(this, info.getAppNextPlacementId());
        appNextInterstitialAd.setOnAdClosedCallback(appNextInterstitialCallback);
        appNextInterstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
                Log.d(TAG, "app next adLoaded: " + s);
            }
        });
        appNextInterstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                Log.d(TAG, "app next adError: " + s);
            }
        });
        appNextInterstitialAd.loadAd();

    }

    private void showAppNextInterstitial() {
        if (isAppNextInterstitialLoaded()) {
            Log.d(TAG, "app next is loaded, showing");
            appNextInterstitialAd.showAd();
        } else {
            Log.d(TAG, "app next is not loaded");
            loadAppNextInterstitial();
            cascade();
        }
    }

    private boolean isAppNextInterstitialLoaded() {
        // Counts as loaded as soon as an instance exists, without asking the SDK whether loading
        // finished.
        return appNextInterstitialAd != null;
    }

    private void loadAppNextBanner() {
        appnextBanner = new BannerView(this);
        appnextBanner.setPlacementId(info.getAppnextBannerPlacementId());
        appnextBanner.setBannerSize(BannerSize.BANNER);
        // The banner joins the shared container at load time and stays there. Showing and hiding
        // only toggle its visibility.
        bannersContainer.addView(appnextBanner);
        appnextBanner.loadAd(new BannerAdRequest());
        appnextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                Log.d(TAG, "app next banner load error: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(String bannerID) {
                super.onAdLoaded(bannerID);
                Log.d(TAG, "app next onAdLoaded");
            }

            @Override
            public void adImpression() {
                super.adImpression();
                Log.d(TAG, "app next adImpression");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(TAG, "app next onAdClicked");
            }
        });
    }

    private void showAppnextBanner() {
        Log.d(TAG, "showAppnextBanner");
        // Showing one network's banner hides the other two, leaving only this one visible.
        appnextBanner.setVisibility(View.VISIBLE);
        hideStartappBanner();
        hideAdmobBanner();
    }

    private void hideAppnextBanner() {
        Log.d(TAG, "hideAppnextBanner");
        appnextBanner.setVisibility(View.GONE);
    }

    private void loadAdmobInterstitial() {
        Log.d(TAG, "loadAdmobInterstitial");
        admobInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the config, so this can only run after info is set.
        admobInterstitialAd.setAdUnitId(info.getAdmobInterstitialAdUnitId());
        admobInterstitialAd.setAdListener(admobInterstitialListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitialAd.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        if (isAdmobInterstitialLoaded()) {
            Log.d(TAG, "admob loaded, showing ");
            admobInterstitialAd.show();
        } else {
            Log.d(TAG, "admob is not loaded");
            loadAdmobInterstitial();
            cascade();
        }
    }

    private boolean isAdmobInterstitialLoaded() {
        // Needs both an instance and the SDK's report that its load completed.
        return admobInterstitialAd != null && admobInterstitialAd.isLoaded();
    }

    private void loadAdmobBanner() {
        admobBannerAdView = new AdView(this);
        // Uses the config's banner id and a smart banner size, and adds the view to the same
        // container as the Appnext banner.
        admobBannerAdView.setAdUnitId(info.getAdmobBannerPlacementId());
        admobBannerAdView.setAdSize(AdSize.SMART_BANNER);
        bannersContainer.addView(admobBannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerAdView.loadAd(adRequest);
    }

    private void showAdmobBanner() {
        Log.d(TAG, "showAdmobBanner");
        admobBannerAdView.setVisibility(View.VISIBLE);
        hideStartappBanner();
        hideAppnextBanner();
    }

    private void hideAdmobBanner() {
        Log.d(TAG, "hideAdmobBanner");
        admobBannerAdView.setVisibility(View.GONE);
    }

    private void loadStartAppInterstitial() {
        Log.d(TAG, "loadStartAppInterstitial");
        // Replaces any previous StartApp ad object. The listener only logs, so the cascade relies
        // on isReady at show time.
        startappInterstitial = new StartAppAd(this);
        startappInterstitial.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                Log.d(TAG, "start app onReceiveAd");

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d(TAG, "start app onFailedToReceiveAd: " + ad.getErrorMessage());
            }
        });
    }

    private void showStartappBanner() {
        Log.d(TAG, "showStartappBanner");
        // StartApp's banner is a view from the layout rather than one added to the container, so
        // it is shown through its own call.
        startAppBanner.showBanner();
        hideAdmobBanner();
        hideAppnextBanner();
    }

    private void hideStartappBanner() {
        Log.d(TAG, "hideStartappBanner");
        startAppBanner.hideBanner();
    }

    private boolean isStartAppInterstitialLoaded() {
        // Ready only when an instance exists and the SDK reports it ready to show.
        return startappInterstitial != null && startappInterstitial.isReady();
    }

    private void showStartAppInterstitial() {
        if (isStartAppInterstitialLoaded()) {
            Log.d(TAG, "start app is loaded, showing");
            startappInterstitial.showAd(startappInterstitialListener);
        } else {
            Log.d(TAG, "start app is not loaded");
            loadStartAppInterstitial();
            cascade();
        }
    }

    private void showBanner(String bannerNetwork) {
        Log.d(TAG, "showBanner: " + bannerNetwork);
        // Matches the network name given by the config, so "ADMOB" shows the AdMob banner and
        // hides the other two. Any name not listed falls back to Appnext.
        switch (bannerNetwork) {
            case "STARTAPP":
                showStartappBanner();
                break;
            case "APPNEXT":
                showAppnextBanner();
                break;
            case "ADMOB":
                showAdmobBanner();
                break;
            default:
                showAppnextBanner();
        }
    }

    private void initSdks() {
        Log.d(TAG, "initSdks");
        // Every SDK is initialised before any ad object is created. Then every network's
        // interstitial and banner is preloaded, giving the first cascade step a chance to find an
        // ad ready.
        MobileAds.initialize(this);
        Appnext.init(this);
        StartAppSDK.init(this, info.getStartAppId(), false);
        StartAppAd.disableSplash();
        loadAdmobInterstitial();
        loadAdmobBanner();
        loadAppNextInterstitial();
        loadAppNextBanner();
        loadStartAppInterstitial();
        // The config's first banner network is shown right away. The second one is used only when
        // a DOWNLOAD_MAP cascade completes.
        showBanner(info.firstBannerNetwork);
    }

    /**
     * Advances one step and shows that network's interstitial. The cascade resumes when the ad
     * closes, or at once when the ad is not ready. For example, after a button sets cascadeIndex
     * to -1, the first call looks up index 0. If that returns the AdMob id and no AdMob ad is
     * loaded, a reload starts and cascade runs again with index 1.
     */
    private void cascade() {
        cascadeIndex++;
        int networkId = info.getInterstitialNetworkId(cascadeIndex, cascadeEndAction);
        Log.d(TAG, "cascade " + cascadeIndex + ", network id = " + networkId);
        switch (networkId) {
            case CascadeAds.ADMOB_NETWORK_TYPE_ID:
                showAdmobInterstitial();
                break;
            case CascadeAds.APPNEXT_NETWORK_TYPE_ID:
                showAppNextInterstitial();
                break;
            case CascadeAds.STARTAPP_NETWORK_TYPE_ID:
                showStartAppInterstitial();
                break;
            // Any id other than the three network ids ends the cascade and carries out
            // cascadeEndAction.
            default:
                switch (cascadeEndAction) {
                    case SHOW_INFO_SCREEN:
                        screenInfo.setVisibility(View.VISIBLE);
                        break;
                    case SHOW_INSTALL_SCREEN:
                        screenInstall.setVisibility(View.VISIBLE);
                        break;
                    case DOWNLOAD_MAP:
                        // Switches to the config's second banner network before the download
                        // begins.
                        showBanner(info.secondBannerNetwork);
                        downloadMap();
                        break;

                }
        }
    }

    /**
     * Shows a non-cancelable, indeterminate progress dialog and starts the download task with the
     * config. downloadFileCallback later closes the dialog and reports the result.
     */
    public void downloadMap() {
        progDialog = new ProgressDialog(this);
        progDialog.setTitle(R.string.downloading);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setCancelable(false);
        progDialog.setIndeterminate(true);
        progDialog.show();
        new FileForDownload(downloadFileCallback, info).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the StartApp ad keep its state when the activity is recreated. This is skipped when
        // no StartApp ad has been created yet.
        if (startappInterstitial != null) {
            startappInterstitial.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored only if this instance already holds a StartApp ad.
        if (startappInterstitial != null) {
            startappInterstitial.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing and nulling the dialog here makes onFileDownloaded skip its result alert if
        // the download finishes after the activity stopped.
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View so it can act as a click handler; onResume passes null. Without a network it
     * only shows the retry button. Otherwise it marks a request in flight, starts the task and
     * keeps the splash up until the callback hides it.
     */
    public void loadJson(View view) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Log.d(TAG, "loadJson");
            jsonLoading = true;
            new JsonForWork(callback).execute();
            hideRetryButton();
            mainSplash.setVisibility(View.VISIBLE);

        } else {
            showRetryButton();
        }
    }

    private OnAdClosed appNextInterstitialCallback = new OnAdClosed() {
        @Override
        public void onAdClosed() {
            // Closing an Appnext ad reloads one for a later pass, then moves to the next network.
            Log.d(TAG, "app next onAdClosed");
            loadAppNextInterstitial();
            cascade();
        }
    };

    private AdListener admobInterstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d(TAG, "admob onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Code to be executed when an ad request fails.
            Log.d(TAG, "admob onAdFailedToLoad, code: " + errorCode);
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "admob onAdClosed");
            // The reload comes before advancing, so a later step or pass that lands on AdMob again
            // has a fresh ad loading.
            loadAdmobInterstitial();
            cascade();
        }
    };

    private AdDisplayListener startappInterstitialListener = new AdDisplayListener() {
        @Override
        public void adClicked(Ad ad) {
            Log.d(TAG, "startapp adClicked");
        }

        @Override
        public void adDisplayed(Ad ad) {
            Log.d(TAG, "startapp adDisplayed");
        }

        @Override
        public void adHidden(Ad ad) {
            Log.d(TAG, "startapp adHidden");
            // StartApp advances only when its ad is hidden. adNotDisplayed just logs and does not
            // advance the cascade.
            loadStartAppInterstitial();
            cascade();
        }

        @Override
        public void adNotDisplayed(Ad ad) {
            Log.d(TAG, "startapp adNotDisplayed");
        }
    };

    /**
     * Обробка відповіді з інтернету після завантаження json
     */
    private JsonForWork.Callback callback = new JsonForWork.Callback() {
        @Override
        public void onAppInfoLoaded(CascadeAds.NetworksInfo appInfo) {
            Log.d(TAG, "onAppInfoLoaded. info null ? " + (appInfo == null));
            jsonLoading = false;
            if (appInfo == null) {
                showRetryButton();
            } else {
                info = appInfo;
                // The first map's image, if it is non-empty, fills both image views. A null or
                // empty map list is caught and only logged, so startup continues.
                try {
                    String mapIcon = info.maps.get(0).mapImage;
                    if (mapIcon != null && !mapIcon.isEmpty()) {
                        Picasso.with(MainActivity.this).load(mapIcon).into(imageMain2);
                        Picasso.with(MainActivity.this).load(mapIcon).into(imageMain);
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // The SDKs start only after info is set, because they read their ids from it.
                initSdks();
                // The splash is hidden after the delay whether or not any ad has loaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainSplash.setVisibility(View.GONE);
                    }
                }, SPLASH_DELAY);
            }
        }
    };

    private FileForDownload.Callback downloadFileCallback = new FileForDownload.Callback() {
        @Override
        public void onFileDownloaded(boolean success) {
            // progDialog is null if onStop already dismissed it. In that case the result is
            // dropped and no alert appears.
            if (progDialog != null) {
                progDialog.dismiss();
                progDialog = null;
                showAlert(success);
            }
        }
    };

    /**
     * Shows success or failure text, and tapping OK then opens the rate dialog. Because it is not
     * cancelable, the user must tap OK to continue.
     */
    private void showAlert(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.result_dialog_title)
                .setMessage(success ? R.string.result_dialog_success_message : R.string.result_dialog_fail_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRateDialog();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        builder.show();
    }

    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so the user can dismiss it without rating or sharing.
        builder.setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rate();
                    }
                })
                .setNegativeButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share();
                    }
                })
                .setCancelable(true);
        builder.show();
    }

    /**
     * Shares plain text that ends with this app's package name. If no app can receive it, a short
     * toast reports the error.
     */
    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareBody = getString(R.string.share_string) + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's store page through the market scheme and package name. If nothing handles
     * that scheme, the failure is ignored.
     */
    public void rate() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Back first closes an open install or info screen, checking the install screen first, and
     * restores the first banner network. Only when neither screen is visible does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (screenInstall != null && screenInstall.getVisibility() == View.VISIBLE) {
            screenInstall.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else if (screenInfo != null && screenInfo.getVisibility() == View.VISIBLE) {
            screenInfo.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The three button handlers differ only in their end action. Each restarts the cascade so its
     * first lookup uses index 0.
     */
    public void showInfoScreen(View view) {
        Log.d(TAG, "SHOW_INFO_SCREEN");
        cascadeEndAction = CascadeEndAction.SHOW_INFO_SCREEN;
        cascadeIndex = -1;
        cascade();
    }

    /**
     * Restarts the cascade so that it ends by revealing the install screen.
     */
    public void showInstallScreen(View view) {
        Log.d(TAG, "SHOW_INSTALL_SCREEN");
        cascadeEndAction = CascadeEndAction.SHOW_INSTALL_SCREEN;
        cascadeIndex = -1;
        cascade();
    }

    /**
     * Restarts the cascade so that it ends in a map download, shown with the second banner
     * network.
     */
    public void startSkinDownload(View view) {
        Log.d(TAG, "startSkinDownload");
        cascadeEndAction = CascadeEndAction.DOWNLOAD_MAP;
        cascadeIndex = -1;
        cascade();
    }
}
