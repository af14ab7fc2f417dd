/*
 * Walks one MainActivity from launch to the rate prompt: it waits for loading to settle, then
 * presses Info, Install and Download in turn with Back between, and prints splash, retry, screens,
 * banners and map images after each step. A start that ends on retry stops after the second
 * printout. The download path waits out the progress dialog, lists the unpacked worlds, then
 * accepts the result and rate dialogs.
 */
package saw.maps2018.mcpe.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static saw.maps2018.mcpe.app.Screen.click;
import static saw.maps2018.mcpe.app.Screen.showsMap;
import static saw.maps2018.mcpe.app.Screen.visibleBanners;
import static saw.maps2018.mcpe.app.Screen.waitFor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import saw.maps2018.mcpe.app.activities.MainActivity;

/**
 * Starts the app as Android would, against the server that -Dmaps.server names, and prints what the
 * screen shows at start and after each button. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to the console so the app's log lines appear between the
        // printed states.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.img_main);
        ImageView image2 = activity.findViewById(R.id.img_main2);
        View retry = activity.findViewById(R.id.retry);
        // Either outcome ends the wait, and waitFor gives up after 100 rounds, so a server that
        // never answers still reaches the printout.
        waitFor(() -> retry.getVisibility() == View.VISIBLE || showsMap(image) && showsMap(image2));
        print(activity, "started");
        // Moving the main looper's clock five seconds lets delayed main-thread work, such as
        // hiding the splash, run before the second printout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        print(activity, "5 s later");
        // Retry still showing means the start did not get past loading, so the button walk is
        // skipped.
        if (retry.getVisibility() == View.VISIBLE) {
            return;
        }
        click(activity, R.string.info);
        print(activity, "info button");
        activity.onBackPressed();
        click(activity, R.string.install);
        print(activity, "install button");
        activity.onBackPressed();
        click(activity, R.string.download);
        print(activity, "download button");
        // Download first shows a ProgressDialog and the result is the next alert dialog, so
        // waiting until the latest one is no longer a ProgressDialog waits for the download to
        // end.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog: " + shadowOf(result).getMessage());
        File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        // Prints each unpacked world with the names of the files at its top level.
        for (File world : worlds.listFiles()) {
            System.out.println("  in minecraftWorlds: " + world.getName() + " " + String.join(", ", world.list()));
        }
        // Accepting the result dialog opens the rate dialog, and idling the looper lets it appear
        // before it is read as the latest.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  then: " + shadowOf(rate).getTitle());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity returns the intent the rate button started without launching it,
        // so its data is the link that would open.
        System.out.println("  rate opens: " + shadowOf(activity).getNextStartedActivity().getData());
    }

    private static void print(MainActivity activity, String when) {
        System.out.println(when + ":");
        System.out.println("  splash: " + visibility(activity.findViewById(R.id.main_splash))
                + ", retry: " + visibility(activity.findViewById(R.id.retry))
                + ", info screen: " + visibility(activity.findViewById(R.id.screen_info))
                + ", install screen: " + visibility(activity.findViewById(R.id.screen_install)));
        System.out.println("  visible banners: " + visibleBanners(activity));
        System.out.println("  map image in img_main: " + showsMap(activity.findViewById(R.id.img_main))
                + ", in img_main2: " + showsMap(activity.findViewById(R.id.img_main2)));
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
