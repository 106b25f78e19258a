// Stand-in for the support library's AppCompatActivity, which the registries here do not serve
// whole: every member the activities call is Activity's own.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike AppCompatActivity, which brings its own action bar.
 */
public class AppCompatActivity extends Activity {
}
