/*
 * Runs MainActivity under Robolectric against a MockWebServer that serves the config, map image
 * and map archive read from disk, with the config's own server address rewritten to the mock's.
 * Ads shown are told apart by the app's log lines under the tag bla that end in showing. Banners
 * are told apart by the class of each visible child of the banner container. Download tests look
 * in the minecraftWorlds folder under external storage to see what was unpacked or refused.
 */
package saw.maps2018.mcpe.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static saw.maps2018.mcpe.app.Screen.click;
import static saw.maps2018.mcpe.app.Screen.showsMap;
import static saw.maps2018.mcpe.app.Screen.visibleBanners;
import static saw.maps2018.mcpe.app.Screen.waitFor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import saw.maps2018.mcpe.app.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The log messages the app writes when each network's interstitial is shown, compared against
     * by adsShown after trimming.
     */
    private static final String ADMOB = "admob loaded, showing";
    private static final String APPNEXT = "app next is loaded, showing";
    private static final String STARTAPP = "start app is loaded, showing";

    /**
     * Each test gets a new instance and so its own server, which tearDown shuts down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Concurrent because the dispatcher runs on the server's threads while tests swap entries on
     * the test thread.
     */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    private MainActivity activity;
    private File worlds;

    @Before
    public void setUp() throws IOException {
        // The app's AsyncTasks run at once on the calling thread, so each request is over when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path not in responses gets a 404, which is how a test takes a file off the
                // server.
                return responses.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
        String base = server.url("/json/").toString();
        // The app takes its server base from the maps.server property, so it has to be set before
        // any activity is built.
        System.setProperty("maps.server", base);
        String config = Files.readString(Paths.get("stubs/www/json/json18.txt"));
        // The config on disk names a fixed local address, and replacing it points the URLs inside
        // it at this server's random port.
        responses.put("/json/json18.txt", new MockResponse().setBody(config.replace("http://127.0.0.1:8000/json/", base)));
        responses.put("/json/map.png", stubFile("map.png"));
        responses.put("/json/map.zip", stubFile("map.zip"));
        worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    @After
    public void tearDown() throws IOException {
        System.clearProperty("maps.server");
        server.shutdown();
    }

    @Test
    public void withoutNetworkOnlyRetryShowsAndNothingIsRequested() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes NetworkUtil report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_splash).getVisibility());
        // Zero requests shows the connectivity check comes before the config fetch.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void startLoadsConfigMapImageAndFirstBannerThenHidesSplash() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.main_splash);
        ImageView image = activity.findViewById(R.id.img_main);
        ImageView image2 = activity.findViewById(R.id.img_main2);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.retry).getVisibility());
        // Only the first banner, an AdView, is visible while the splash is still up.
        assertEquals(List.of(AdView.class), visibleBanners(activity));
        // The images arrive from background loading, so this polls rather than idling once.
        waitFor(() -> showsMap(image) && showsMap(image2));
        assertTrue(showsMap(image));
        assertTrue(showsMap(image2));
        // Five seconds of looper time are enough for the splash to hide.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void leavingAndReturningWhileConfigLoadsRequestsItOnce() {
        List<Runnable> requests = new ArrayList<>();
        // Queues the AsyncTasks instead of running them, so the config request is still pending
        // while the activity goes from pause back to resume.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        requests.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        // Exactly one task was queued across leaving and returning, and running it filled the
        // banner container with three children.
        assertEquals(1, requests.size());
        assertEquals(3, ((ViewGroup) controller.get().findViewById(R.id.vg_banners_container)).getChildCount());
    }

    @Test
    public void failedConfigShowsRetryAndRetryLoadsItOnceServed() {
        // put returns the entry it replaces, so the good config is kept for the third attempt.
        MockResponse config = responses.put("/json/json18.txt", new MockResponse().setResponseCode(500));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = activity.findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // A body that is not a valid config keeps retry shown, the same as an HTTP error.
        responses.put("/json/json18.txt", new MockResponse().setBody("#JSON#not a config#JSON#"));
        retry.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, retry.getVisibility());
        responses.put("/json/json18.txt", config);
        retry.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(List.of(AdView.class), visibleBanners(activity));
    }

    @Test
    public void infoButtonShowsTheAdsOfListZeroThenTheInfoScreenUntilBack() {
        load();
        click(activity, R.string.info);
        // Each interstitial reports closed as soon as it is shown, so the whole cascade runs
        // within the click.
        assertEquals(List.of(ADMOB, APPNEXT, STARTAPP), adsShown());
        View screen = activity.findViewById(R.id.screen_info);
        assertEquals(View.VISIBLE, screen.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, screen.getVisibility());
    }

    @Test
    public void installButtonShowsTheAdsOfListOneThenTheInstallScreenUntilBack() {
        load();
        click(activity, R.string.install);
        assertEquals(List.of(STARTAPP, ADMOB), adsShown());
        View screen = activity.findViewById(R.id.screen_install);
        assertEquals(View.VISIBLE, screen.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, screen.getVisibility());
    }

    @Test
    public void downloadUnpacksTheWorldAndRateOpensTheMarket() throws IOException {
        AlertDialog result = download();
        assertEquals(List.of(APPNEXT, STARTAPP, ADMOB), adsShown());
        // Download switches the visible banner to the second network's BannerView.
        assertEquals(List.of(BannerView.class), visibleBanners(activity));
        assertEquals(activity.getString(R.string.result_dialog_success_message), shadowOf(result).getMessage().toString());
        assertEquals("Sky Island\n", Files.readString(new File(worlds, "Sky Island/levelname.txt").toPath()));
        // No Sky Island.zip is left beside the unpacked world.
        assertFalse(new File(worlds, "Sky Island.zip").exists());
        // Accepting the result opens the rating dialog, whose positive button opens this app's
        // market page.
        press(result, AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=saw.maps2018.mcpe.app", shadowOf(activity).getNextStartedActivity().getDataString());
        // Back from a screen brings the first banner network back after the download's second one.
        click(activity, R.string.info);
        activity.onBackPressed();
        assertEquals(List.of(AdView.class), visibleBanners(activity));
    }

    @Test
    public void failedDownloadWritesNothingAndShareOffersTheApp() {
        // Without this entry the dispatcher answers 404.
        responses.remove("/json/map.zip");
        AlertDialog result = download();
        assertEquals(activity.getString(R.string.result_dialog_fail_message), shadowOf(result).getMessage().toString());
        // The worlds folder is not even created when the archive cannot be fetched.
        assertFalse(worlds.exists());
        press(result, AlertDialog.BUTTON_POSITIVE);
        // The follow-up dialog's negative button starts a chooser whose wrapped intent carries the
        // share text followed by the package name.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_string) + "saw.maps2018.mcpe.app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void archiveEscapingTheWorldsFolderIsRefused() throws IOException {
        // Builds in memory a one-entry archive whose entry name climbs out of the target folder
        // with ../.
        Buffer zip = new Buffer();
        try (ZipOutputStream out = new ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write('x');
        }
        responses.put("/json/map.zip", new MockResponse().setBody(zip));
        AlertDialog result = download();
        assertEquals(activity.getString(R.string.result_dialog_fail_message), shadowOf(result).getMessage().toString());
        // Nothing lands beside the worlds folder, and the worlds folder itself, created by then,
        // stays empty.
        assertFalse(new File(worlds.getParentFile(), "escaped.txt").exists());
        assertEquals(0, worlds.list().length);
    }

    /**
     * Builds the activity and moves the looper clock five seconds, the same span after which the
     * start test sees the splash hidden.
     */
    private void load() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Presses Download and returns the result dialog, checking that a progress dialog stood before it. */
    private AlertDialog download() {
        load();
        click(activity, R.string.download);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The download has already run inline, but its result is posted to the main looper, so the
        // progress dialog stays up until the idle below.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // After idling, the latest dialog is the result dialog that replaced the progress one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so whatever the button posts, such as the next dialog or a started
     * activity, is in place before the caller checks.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> adsShown() {
        // Messages are trimmed before matching, and only those ending in showing are kept, giving
        // one entry per interstitial shown, in order.
        return ShadowLog.getLogsForTag("bla").stream().map(log -> log.msg.trim())
                .filter(msg -> msg.endsWith("showing")).collect(Collectors.toList());
    }

    /**
     * Serves a file from the config's folder as raw bytes, so binary image and archive content
     * passes through unchanged.
     */
    private static MockResponse stubFile(String name) throws IOException {
        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/www/json", name))));
    }
}
