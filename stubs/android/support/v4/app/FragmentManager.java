// Stand-in for the Android support library's android.support.v4.app.FragmentManager (not served
// here): it hands on to the platform FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager platformManager;

    FragmentManager(android.app.FragmentManager platformManager) {
        this.platformManager = platformManager;
    }
}
