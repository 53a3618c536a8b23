/*
 * Builds an intent that opens this app's own package page in the store app, found through the
 * market scheme and the context's package name.
 */
package to.pho.visagelab.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Opens this package's page in the store app.
     */
    @NonNull
    public static Intent getPlayStoreRateIntent(@NonNull Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
    }
}
