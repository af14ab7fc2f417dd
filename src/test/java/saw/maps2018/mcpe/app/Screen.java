package saw.maps2018.mcpe.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: pressing a button by its words, and waiting on other threads. */
class Screen {

    static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by the text of that string id and clicks the first match. With no match,
        // get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Moves the clock on too, as Picasso hands its images over after a delay on it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 100 rounds without failing, which is about 5 s of real time and 10 s of
        // clock. Callers check the outcome themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static List<Class<?>> visibleBanners(Activity activity) {
        ViewGroup banners = activity.findViewById(R.id.vg_banners_container);
        List<Class<?>> visible = new ArrayList<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getVisibility() == View.VISIBLE) {
                visible.add(banners.getChildAt(i).getClass());
            }
        }
        return visible;
    }

    static boolean showsMap(ImageView view) {
        // A view with no drawable, or with any other kind of drawable, counts as showing no map.
        return view.getDrawable() instanceof BitmapDrawable;
    }
}
