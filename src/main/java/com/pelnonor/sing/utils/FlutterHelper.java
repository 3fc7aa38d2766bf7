/*
 * Reads, writes and removes typed values in one app-private SharedPreferences file; every method
 * opens that file anew, so no state is held between calls. The getters first try the typed
 * accessor and, when the stored value has another type, fall back to the raw entry from getAll()
 * and convert it. Double values are kept as floats, so both double methods go through the float
 * methods.
 */
package com.pelnonor.sing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class FlutterHelper {

    /**
     * The one preference file used by all methods, always opened with MODE_PRIVATE.
     */
    private static final String PREFERENCES_NAME = "FlutterSharedPreferences";

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a
     * following get sees the removal.
     */
    public static void deleteValueForKey(Activity context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A missing key returns defaultValue without an exception; the catch is reached only when the
     * stored value is not a Boolean.
     */
    public static boolean getBoolForKey(Activity context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean value = defaultValue;
        try {
            value = sharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            // The key exists here, so the raw entry is converted: the text "TRUE" gives true and
            // any other text gives false, Integer 3 gives true, Float 0.0 gives false, and any
            // other type such as Long gives false rather than defaultValue.
            Object object = sharedPreferences.getAll().get(key);
            if (object instanceof String) {
                return Boolean.parseBoolean(object.toString());
            } else if (object instanceof Integer) {
                return (int) object != 0;
            } else if (object instanceof Float) {
                return (float) object != 0.0;
            }
            return false;
        }
        return value;
    }

    /**
     * The value is narrowed to float on the way in and widened on the way out, so 0.1 comes back
     * as about 0.10000000149.
     */
    public static double getDoubleForKey(Activity context, String key, double defaultValue) {
        return getFloatForKey(context, key, (float) defaultValue);
    }

    public static float getFloatForKey(Activity context, String key, float defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        float value = defaultValue;
        try {
            // A missing key gives defaultValue; only a stored value of another type reaches the
            // catch.
            value = sharedPreferences.getFloat(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            Object object = sharedPreferences.getAll().get(key);
            if (object instanceof String) {
                // Text must parse as a float, for example "2.5" gives 2.5f; non-numeric text
                // throws NumberFormatException out of this method. A Boolean maps to 1 or 0, and
                // any other type, Long included, gives 0 rather than defaultValue.
                return Float.parseFloat(object.toString());
            } else if (object instanceof Integer) {
                return (int) object;
            } else if (object instanceof Boolean) {
                return (boolean) object ? 1.0f : 0.0f;
            }
            return 0f;
        }
        return value;
    }

    public static int getIntegerForKey(Activity context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int value = defaultValue;
        try {
            value = sharedPreferences.getInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            // Conversions from the raw entry: a Float is truncated toward zero, so 2.9f gives 2. A
            // Long keeps only its low 32 bits, so values outside the int range wrap around. Text
            // must parse as an int or a NumberFormatException escapes.
            Object object = sharedPreferences.getAll().get(key);
            if (object instanceof String) {
                return Integer.parseInt(object.toString());
            } else if (object instanceof Float) {
                return (int) (float) object;
            } else if (object instanceof Boolean) {
                return (boolean) object ? 1 : 0;
            } else if (object instanceof Long) {
                // The Flutter side stores every whole number as a long.
                return (int) (long) object;
            }
            return 0;
        }
        return value;
    }

    /**
     * Unlike the other methods this takes any Context. The fallback returns the stored value as
     * text, so a stored Integer 5 gives "5".
     */
    public static String getStringForKey(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String value = defaultValue;
        try {
            value = sharedPreferences.getString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            return sharedPreferences.getAll().get(key).toString();
        }
        return value;
    }

    /**
     * Each put replaces whatever value the key held, of any type. A later typed get of another
     * type then goes through its fallback: for example, after setFloatForKey(k, 1.5f),
     * getIntegerForKey returns 1.
     */
    public static void setBoolForKey(Activity context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Stored as a float, matching getDoubleForKey.
     */
    public static void setDoubleForKey(Activity context, String key, double value) {
        setFloatForKey(context, key, (float) value);
    }

    public static void setFloatForKey(Activity context, String key, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void setIntegerForKey(Activity context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setStringForKey(Activity context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
