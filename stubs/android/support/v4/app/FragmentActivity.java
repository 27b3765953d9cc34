// Stand-in for the Android support library's android.support.v4.app.FragmentActivity (not served
// here): the platform Activity and its FragmentManager do the work.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, unlike the library's single manager.
        return new FragmentManager(getFragmentManager());
    }
}
