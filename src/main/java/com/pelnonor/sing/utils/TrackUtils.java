/*
 * Keeps all analytics state in one private SharedPreferences file and builds each event from it:
 * trackObj merges the stored super properties with the event's own properties, picks the login id
 * or else the anonymous id as distinct_id, adds the environment and a time, and logs the result.
 * init must run before any other call, because prefs() reads the context it stores. The String
 * overloads of track, trackObj and trackObjWeb all end in the JSONObject trackObj, which alone
 * checks the collect switch.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Analytics: events, user profile, login and super properties. The state (anonymous and login
 * ids, super properties, profile, switches) is kept on the device and each event collected is
 * written to the app log through LogUtils; no analytics server is contacted. Events are collected
 * only after enableDataCollect.
 */
public class TrackUtils {
    private static final String TAG = "TrackUtils";
    private static final String FILE_NAME = "sing_track";
    /**
     * The application context, so the static reference does not hold on to an activity.
     */
    private static Context appContext;
    /**
     * Copied into every event as env and env_name; envName stays "" until init runs.
     */
    private static int env;
    private static String envName = "";

    public static void init(Context context, int environment, String environmentName) {
        appContext = context.getApplicationContext();
        env = environment;
        envName = environmentName;
    }

    /**
     * Throws NullPointerException if init has not run yet, since appContext is still null.
     */
    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void enableDataCollect() {
        // Once set, nothing here turns collection off again.
        prefs().edit().putBoolean("collect", true).apply();
    }

    public static void enableLog(boolean enable) {
        prefs().edit().putBoolean("log", enable).apply();
    }

    /** Records the install event once per installation. */
    public static void trackInstall() {
        // While collection is off nothing is marked, so the install is recorded on a later call
        // made after enableDataCollect.
        if (!prefs().getBoolean("installed", false) && prefs().getBoolean("collect", false)) {
            // Marked before tracking; a failure inside trackObj is caught there and does not undo
            // the mark, so the install is attempted only once.
            prefs().edit().putBoolean("installed", true).apply();
            track("AppInstall", "");
        }
    }

    public static String getSensorAnonymousId() {
        // The first call stores the Android id; after that the stored value is returned, including
        // ids set by randomAnonymousId.
        String id = prefs().getString("anonymous_id", null);
        if (id == null) {
            id = DeviceUtils.getAndroidId();
            prefs().edit().putString("anonymous_id", id).apply();
        }
        return id;
    }

    public static void randomAnonymousId() {
        // Each call replaces the stored id with a new random UUID.
        prefs().edit().putString("anonymous_id", UUID.randomUUID().toString()).apply();
    }

    /** Back to the device's own id. */
    public static void resetAnonymousId() {
        prefs().edit().putString("anonymous_id", DeviceUtils.getAndroidId()).apply();
    }

    public static void login(String loginId) {
        // From now on every event's distinct_id is this login id instead of the anonymous id.
        prefs().edit().putString("login_id", loginId).apply();
    }

    public static void registerSuperProperties(String json) {
        // Later values win: stored {"a":1,"b":2} plus {"b":3} gives {"a":1,"b":3}.
        prefs().edit().putString("super", merge(prefs().getString("super", "{}"), json, true)).apply();
    }

    public static void setUserProfile(String json) {
        prefs().edit().putString("profile", merge(prefs().getString("profile", "{}"), json, true)).apply();
    }

    /** Sets only the profile keys that are not set yet. */
    public static void setUserProfileOnce(String json) {
        // Existing keys are kept: profile {"name":"x"} plus {"name":"y","age":5} gives
        // {"name":"x","age":5}.
        prefs().edit().putString("profile", merge(prefs().getString("profile", "{}"), json, false)).apply();
    }

    public static void track(String eventName, String properties) {
        trackObj(eventName, JSONObjectUtil.safeBuildJSONObject(properties));
    }

    public static void trackObj(String eventName, String properties) {
        // Events from native code and from the web page take the same path, so they come out in
        // the same form.
        track(eventName, properties);
    }

    public static void trackObjWeb(String eventName, String properties) {
        track(eventName, properties);
    }

    public static void trackObj(String eventName, JSONObject properties) {
        // Dropped without any log when init has not run or collection is off.
        if (appContext == null || !prefs().getBoolean("collect", false)) {
            return;
        }
        try {
            // Event properties override super properties with the same key: super
            // {"app":"x","v":1} with properties {"v":2} gives {"app":"x","v":2}.
            JSONObject all = new JSONObject(merge(prefs().getString("super", "{}"),
                    properties == null ? "{}" : properties.toString(), true));
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            String loginId = prefs().getString("login_id", null);
            event.put("distinct_id", loginId != null ? loginId : getSensorAnonymousId());
            event.put("env", env);
            event.put("env_name", envName);
            event.put("time", System.currentTimeMillis());
            event.put("properties", all);
            // Always written through LogUtils; the indented Log.i copy appears only while
            // enableLog(true) is in effect.
            LogUtils.log(TAG, event.toString());
            if (prefs().getBoolean("log", false)) {
                Log.i(TAG, event.toString(2));
            }
        } catch (Exception e) {
            // Any failure while building the event drops that event and is logged with its name.
            Log.e(TAG, "track " + eventName, e);
        }
    }

    /** The keys of add put into base (over existing ones only when overwrite is set), as JSON text. */
    private static String merge(String base, String add, boolean overwrite) {
        JSONObject target = JSONObjectUtil.safeBuildJSONObject(base);
        JSONObject source = JSONObjectUtil.safeBuildJSONObject(add);
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Without overwrite, a key already in base keeps its value.
                if (overwrite || !target.has(key)) {
                    target.put(key, source.get(key));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "merge", e);
        }
        // If a put fails partway, the keys merged before the failure are still in the returned
        // text.
        return target.toString();
    }
}
