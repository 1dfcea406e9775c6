/*
 * Keeps one SharedPreferences wrapper tied to the current application. Values are stored by their
 * boxed type, and strings and flags are read back with fixed defaults.
 */
package com.common.library.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.library.BaseApp;

/**
 * The app's preferences (keys in SpConstant).
 */
public class SPHelper {
    private static SPHelper instance;
    /**
     * Kept only to tell whether the application has been replaced since this instance was made.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private SPHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** The preferences of the running application (a new one after the application is made anew). */
    public static synchronized SPHelper getInstance() {
        // An identity check: a new application object gets a fresh instance over the same
        // preferences file.
        if (instance == null || instance.context != BaseApp.application) {
            instance = new SPHelper(BaseApp.application);
        }
        return instance;
    }

    /**
     * Boolean, Integer and Long keep their types. Anything else, such as a Float, is stored in its
     * String form, so 1.5f is read back by getString as 1.5.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value puts a null string, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /** The stored string, or "" when there is none. */
    public String getString(String key) {
        // Throws ClassCastException if the key holds a value stored with another type, such as an
        // Integer.
        String value = preferences.getString(key, "");
        return value == null ? "" : value;
    }

    /** The stored flag, true when there is none. */
    public boolean getTrueBoolean(String key) {
        return preferences.getBoolean(key, true);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
