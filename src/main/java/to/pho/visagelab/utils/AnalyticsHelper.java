/*
 * Sends analytics hit maps to Google Analytics through a tracker built from the app's XML tracker
 * configuration. The public constants supply a category and action names for callers building
 * those maps.
 */
package to.pho.visagelab.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import to.pho.visagelab.R;

public class AnalyticsHelper {

    public static final String CATEGORY_RESULT = "category_result";
    public static final String ACTION_EFFECT = "effect";

    public static final String ACTION_SHARE = "share";

    public static Tracker getTracker(@NonNull Context context) {
        // Each call asks the shared GoogleAnalytics instance for a new Tracker rather than reusing
        // one.
        return GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_tracker);
    }

    public static void send(@NonNull Context context, Map<String, String> params) {
        try {
            // Any exception from building or sending is swallowed, so analytics failures never
            // reach the caller.
            getTracker(context).send(params);
        } catch (Exception e) {
            //silent catch
        }
    }

}
