/*
 * Process-wide wrapper over one private SharedPreferences file used to store long values.
 */
package qn.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地缓存
 */
public class SpCache {
    private static final String SP_NAME = "qn_sdk_cache";
    private static SpCache instance;

    private final SharedPreferences preferences;

    private SpCache(Context context) {
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; it keeps only the
     * application context, so the Context passed in is not held.
     */
    public static synchronized SpCache getInstance(Context context) {
        if (instance == null) {
            instance = new SpCache(context.getApplicationContext());
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getLong already sees the new value.
        preferences.edit().putLong(key, value).apply();
    }
}
