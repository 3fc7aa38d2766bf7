/*
 * Turns per-activity callbacks into app-wide events and forwards each one to MidiDeviceMgr. A map
 * records, for every live activity, whether it is currently started. The app counts as created
 * when the first activity is added and terminated when the map empties. It moves to the foreground
 * on the first start while not running, and to the background once no entry is marked started. It
 * also remembers the most recently created or started activity, so other code has something to
 * show dialogs on.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {

    private Context context;
    private static final String TAG = "AppLifeCycle";

    public ApplicationLifeCycle(Context context) {
        this.context = context;
    }

    private void onAppCreated() {
        Log.d(TAG, "App created");
        MidiDeviceMgr.onAppCreate(context);
    }

    private void onAppEnterBackground() {
        Log.d(TAG, "App enter background");
        MidiDeviceMgr.onAppEnterBackground();
    }

    private void onAppEnterForeground() {
        Log.d(TAG, "App enter foreground");
        MidiDeviceMgr.onAppEnterForeground();
    }

    private void onAppTerminated() {
        MidiDeviceMgr.onAppTerminate();
    }

    /**
     * Set on create and on start, and cleared only when that same activity is destroyed; callers
     * must expect null.
     */
    private Activity currentActivity = null;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "create");

        activities.put(activity, false);
        currentActivity = activity;

        // The size is checked after the put, so a value of 1 means this is the first live
        // activity.
        if (activities.size() == 1) {
            onAppCreated();
        }
    }

    /**
     * Stays true between the first start and the next full stop, so starting another activity
     * while visible does not fire a second foreground event.
     */
    boolean running = false;
    private HashMap<Activity, Boolean> activities = new HashMap<>();

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroy");

        if (activity == currentActivity) {
            currentActivity = null;
        }

        activities.remove(activity);
        if (activities.isEmpty()) {
            onAppTerminated();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "pause");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resume");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "start: " + activities.size());

        activities.put(activity, true);
        currentActivity = activity;

        if (!running) {
            running = true;
            onAppEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "stop");

        // The stopping activity is marked false before the scan, so its own entry cannot keep the
        // app in the foreground.
        activities.put(activity, false);

        boolean background = true;
        for (Boolean value : activities.values()) {
            if (value) {
                background = false;
                break;
            }
        }

        if (background) {
            running = false;
            onAppEnterBackground();
        }
    }

    /**
     * Clears the map and fires the terminate event directly, without waiting for the activities to
     * be destroyed.
     */
    public void onTerminate() {
        Log.d(TAG, "terminate");

        activities.clear();

        onAppTerminated();
    }
}
