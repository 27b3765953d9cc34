// Stand-in for the Android support library's android.support.v4.app.Fragment (not served here):
// the platform Fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
