// Stand-in for the Android support library's android.support.v4.view.ViewCompat (not served here).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }
}
