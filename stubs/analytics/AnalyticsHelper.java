// Stand-in for the app's analytics helper: no analytics service here, so a screen view is
// recorded in the log.
package analytics;

import android.app.Activity;
import android.util.Log;

public class AnalyticsHelper {

    public static void logScreenView(Activity activity, String screenName, String screenClass) {
        Log.i("AnalyticsHelper", "screen_view: " + screenName + " (" + screenClass + ")");
    }
}
