/*
 * Typed put and get over one private preferences file. put picks the editor method from the
 * value's runtime type and get picks the getter from the default's type; any other type is stored
 * and read as a string.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's own preferences file; the stored type follows the value (or the
 * default, when reading).
 */
public class SharedPreferenceUtils {
    private static final String FILE_NAME = "sing_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, null included, are stored as String.valueOf text, so null becomes
            // "null". Reading that key later with an Integer default makes getInt throw
            // ClassCastException.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or non-primitive default reads a string: a Double default of 3.5 returns the
        // stored string, or "3.5" when the key is absent.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
