/*
 * Wraps one private SharedPreferences file, named after this class's simple name, holding strings
 * such as paths, links, positions and face points, plus a few int counters. Each save method puts
 * one value and calls apply(), which updates the in-memory preferences at once and writes to disk
 * in the background. Each getter reads the same key and returns an empty string or 0 when nothing
 * was saved. A single Editor is created in the constructor and reused by every save.
 */
package to.pho.visagelab.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class VisagePreferences {

    private static final String VISAGE_SHARED_PREFS = VisagePreferences.class.getSimpleName();

    private static final String KEY_PREFS_GROUP_POSITION = "group_position";
    private static final String KEY_PREFS_EFFECT_POSITION = "effect_position";
    private static final String KEY_PREFS_MEDIA_LINK = "media_link";
    private static final String KEY_PREFS_WEB_LINK = "web_link";
    private static final String KEY_PREFS_PRDF = "prdf";
    private static final String KEY_PREFS_COUNT = "count";
    private static final String KEY_PREFS_PATH_NO_EFFECT = "no_effect";
    private static final String KEY_PREFS_PATH_EFFECT = "path_effect";
    private static final String KEY_PREFS_PATH_T = "path_t";
    private static final String KEY_PREFS_FACE_POINTS = "face_points";
    private static final String KEY_PREFS_PATH_AFTER_PROCESSING = "file_uploader";
    private static final String KEY_PREFS_LAST_USED = "last_used";
    private static final String KEY_PREFS_URL_NAME = "url_name";
    private static final String KEY_PREFS_RATE_COUNTER = "rate_counter";


    /**
     * Cap that savePrdf clamps the stored prdf value to.
     */
    private static final int PRDF_MAX = 100;

    private SharedPreferences _sharedPrefs;
    /**
     * Created once and reused by every save method, each of which calls apply() right after its
     * put.
     */
    private SharedPreferences.Editor _prefsEditor;

    public VisagePreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this._sharedPrefs = context.getSharedPreferences(VISAGE_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
    }

    /**
     * saveGroupPosition and getGroupPosition both use the "effect_position" key, while the
     * effects-position pair uses "group_position"; a value round-trips as long as each pair is
     * used together.
     */
    public void saveGroupPosition(String text) {
        _prefsEditor.putString(KEY_PREFS_EFFECT_POSITION, text);
        _prefsEditor.apply();
        Log.i("service_finish", text);
    }

    /**
     * Returns an empty string both when nothing was saved and when an empty string was saved, so
     * callers cannot tell the two apart.
     */
    public String getNoEffect() {
        return _sharedPrefs.getString(KEY_PREFS_PATH_NO_EFFECT, "");
    }

    public void saveNoEffect(String text) {
        _prefsEditor.putString(KEY_PREFS_PATH_NO_EFFECT, text);
        _prefsEditor.apply();
    }

    public String getGroupPosition() {
        return _sharedPrefs.getString(KEY_PREFS_EFFECT_POSITION, "");
    }

    public void saveEffectsPosition(String text) {
        _prefsEditor.putString(KEY_PREFS_GROUP_POSITION, text);
        _prefsEditor.apply();
        Log.i("service_finish", text);
    }

    public String getEffectsPosition() {
        return _sharedPrefs.getString(KEY_PREFS_GROUP_POSITION, "");
    }

    public void saveWebLink(String text) {
        _prefsEditor.putString(KEY_PREFS_WEB_LINK, text);
        _prefsEditor.apply();
    }

    public String getWebLink() {
        return _sharedPrefs.getString(KEY_PREFS_WEB_LINK, "");
    }

    public void saveMediaLink(String text) {
        _prefsEditor.putString(KEY_PREFS_MEDIA_LINK, text);
        _prefsEditor.apply();
    }

    public String getMediaLink() {
        return _sharedPrefs.getString(KEY_PREFS_MEDIA_LINK, "");
    }

    public void savePathEffect(String text) {
        _prefsEditor.putString(KEY_PREFS_PATH_EFFECT, text);
        _prefsEditor.apply();

        Log.i("pref_effect", "rewrite " + text);
    }

    public String getPathEffect() {
        return _sharedPrefs.getString(KEY_PREFS_PATH_EFFECT, "");
    }

    public void savePathT(String text) {
        _prefsEditor.putString(KEY_PREFS_PATH_T, text);
        _prefsEditor.apply();
    }

    public String getPathT() {
        return _sharedPrefs.getString(KEY_PREFS_PATH_T, "");
    }

    public void saveFacePoints(String text) {
        _prefsEditor.putString(KEY_PREFS_FACE_POINTS, text);
        _prefsEditor.apply();
    }

    public String getFacePoints() {
        return _sharedPrefs.getString(KEY_PREFS_FACE_POINTS, "");
    }

    public void savePathAfterProcessing(String text) {
        _prefsEditor.putString(KEY_PREFS_PATH_AFTER_PROCESSING, text);
        _prefsEditor.apply();
    }

    public String getPathAfterProcessing() {
        return _sharedPrefs.getString(KEY_PREFS_PATH_AFTER_PROCESSING, "");
    }

    public void saveLastUsed(String text) {
        _prefsEditor.putString(KEY_PREFS_LAST_USED, text);
        _prefsEditor.apply();
    }

    public String getLastUsed() {
        return _sharedPrefs.getString(KEY_PREFS_LAST_USED, "");
    }

    public void saveUrlName(String text) {
        _prefsEditor.putString(KEY_PREFS_URL_NAME, text);
        _prefsEditor.apply();
    }

    public String getUrlName() {
        return _sharedPrefs.getString(KEY_PREFS_URL_NAME, "");
    }

    /**
     * Counters read 0 until first saved.
     */
    public int getCount() {
        return _sharedPrefs.getInt(KEY_PREFS_COUNT, 0);
    }

    public void saveCount(int count) {
        _prefsEditor.putInt(KEY_PREFS_COUNT, count);
        _prefsEditor.apply();
    }

    public int getRateCounter() {
        return _sharedPrefs.getInt(KEY_PREFS_RATE_COUNTER, 0);
    }

    public void saveRateCounter(int counter) {
        _prefsEditor.putInt(KEY_PREFS_RATE_COUNTER, counter);
        _prefsEditor.apply();
    }

    /**
     * Returns 0 when unsaved; a value stored through savePrdf is at most PRDF_MAX.
     */
    public int getPrdf() {
        return _sharedPrefs.getInt(KEY_PREFS_PRDF, 0);
    }

    public void savePrdf(int pr) {
        _prefsEditor.putInt(KEY_PREFS_PRDF, pr);
        _prefsEditor.apply();
        // The value is written first and then overwritten once it reaches the cap: savePrdf(150)
        // leaves 100 stored, savePrdf(40) leaves 40, and values below zero are stored as given.
        if (pr >= PRDF_MAX) {
            _prefsEditor.putInt(KEY_PREFS_PRDF, PRDF_MAX);
            _prefsEditor.apply();
        }
    }

}
