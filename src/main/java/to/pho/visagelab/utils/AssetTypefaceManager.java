/*
 * Loads Roboto typefaces from the app's assets and caches each one by asset path, so later
 * requests return the cached object. Both public getters go through one cached lookup that falls
 * back to the system default typeface when loading fails.
 */
package to.pho.visagelab.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class AssetTypefaceManager {

    public static final String TAG = AssetTypefaceManager.class.getSimpleName();

    private AssetTypefaceManager() {
    }

    private static final String ROBOTO_REGULAR_ASSET_PATH = "fonts/RobotoRegular.ttf";

    @NonNull
    public static Typeface getRobotoRegular(Context context) {
        return getTypeface(context, ROBOTO_REGULAR_ASSET_PATH);
    }

    private static final String ROBOTO_LIGHT_ASSET_PATH = "fonts/RobotoLight.ttf";

    @NonNull
    public static Typeface getRobotoLight(Context context) {
        return getTypeface(context, ROBOTO_LIGHT_ASSET_PATH);
    }

    /**
     * Keyed by asset path; holds only typefaces that loaded successfully.
     */
    private static final ConcurrentHashMap<String, Typeface> sTypefaces = new ConcurrentHashMap<String, Typeface>();

    @NonNull
    private static Typeface getTypeface(Context context, @NonNull String assetPath) {
        Typeface result = sTypefaces.get(assetPath);
        if (result == null) {
            // Double-checked lookup: the lock makes concurrent first requests for one path create
            // and store a single typeface.
            synchronized (sTypefaces) {
                result = sTypefaces.get(assetPath);
                if (result == null) {
                    try {
                        // The asset manager comes from the application context rather than the
                        // caller's context.
                        AssetManager assetManager = context.getApplicationContext().getAssets();
                        result = Typeface.createFromAsset(assetManager, assetPath);
                        sTypefaces.put(assetPath, result);
                    } catch (Throwable t) {
                        // The fallback is not cached, so a later call for the same path tries to
                        // load the asset again.
                        result = Typeface.DEFAULT;
                    }
                }
            }
        }
        return result;
    }


}
