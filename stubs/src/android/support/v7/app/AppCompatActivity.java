// Stand-in for the support library's AppCompatActivity (not served here): a plain android.app.Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * The real one extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
