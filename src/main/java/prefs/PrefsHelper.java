/*
 * Keeps a process-wide single helper that reads and writes one private SharedPreferences file
 * named "nfctag". Each getter supplies a fixed default when the key is absent. Callers must run
 * init before getInstance, which otherwise returns null.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the app's saved state. Absent keys read as 0 (long), null
 * (string) and 50 (int, the sliders' middle).
 */
public class PrefsHelper {
    private static final String FILE_NAME = "nfctag";
    private static PrefsHelper instance;

    /**
     * Only the first call creates the helper, so repeated calls, for example from every screen
     * start, keep the same instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PrefsHelper();
        }
    }

    public static PrefsHelper getInstance() {
        return instance;
    }

    /**
     * The file is looked up on each call instead of being cached, so any context that can reach
     * the app's preferences works.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public void putLong(Context context, String key, long value) {
        // apply() queues the write asynchronously, so an immediate read through the same
        // SharedPreferences object already sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key) {
        // A missing int reads as 50. A slider that was never saved therefore starts at its middle,
        // not at 0.
        return prefs(context).getInt(key, 50);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
