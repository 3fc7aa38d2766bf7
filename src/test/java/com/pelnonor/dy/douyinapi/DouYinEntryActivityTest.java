/*
 * Runs DouYinEntryActivity and DyUtils under Robolectric. One test gives the entry screen a share
 * response bundle and checks that the screen finishes and that DyUtils logs the response with
 * status 200. The other registers a launcher for the Douyin package so a share can go ahead, then
 * checks that a share made after the first screen was destroyed is started through the second
 * screen.
 */
package com.pelnonor.dy.douyinapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.share.Share;
import com.pelnonor.dy.utils.DyUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppCfg;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DouYinEntryActivityTest {

    @Before
    public void leaveMidiAlone() {
        // The first activity would start the piano connection layer (MidiDeviceMgr.onAppCreate) on the
        // process-wide MidiDevice that the MIDI tests drive; this test has nothing to do with it.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(AppCfg.getAppLifeCycle());
    }

    @Test
    public void aShareResponseFromDouyinGoesToDyUtilsAndTheScreenFinishes() {
        Share.Response response = new Share.Response(); // what the Douyin app sends back after a successful share
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into extras, which then become the intent's extras
        // as the entry screen receives them.
        response.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DouYinEntryActivity.class).putExtras(extras);

        // setup runs create, start and resume, so the screen's handling has happened before the
        // asserts.
        DouYinEntryActivity activity = Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        // The prefix check works because getExtras uses a LinkedHashMap with statusCode put first,
        // so the logged map prints it first.
        assertTrue(ShadowLog.getLogsForTag("DyUtilsCameraManagerXYZ").stream()
                .anyMatch(l -> l.msg.startsWith("onResp: {statusCode=200")));
    }

    /** A screen that keeps what it starts. */
    public static class SharingScreen extends Activity {
        /**
         * Set by the overridden startActivity, which records the intent and launches nothing, so
         * the test can see which screen was asked to start the share.
         */
        Intent started;

        @Override
        public void startActivity(Intent intent) {
            started = intent;
        }
    }

    @Test
    public void aShareGoesOutThroughTheScreenThatSharesNotAnEarlierFinishedOne() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Main"); // Douyin installed
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(launcher);
        // The launcher filter is in place before initSdk runs.
        packages.addIntentFilterForActivity(launcher, main);
        DyUtils.getInstance().initSdk();

        ActivityController<SharingScreen> first = Robolectric.buildActivity(SharingScreen.class).setup();
        // isShareReady is asked with the first screen, which is then finished and destroyed before
        // any share.
        assertTrue(DyUtils.getInstance().isShareReady(first.get()));
        first.get().finish();
        first.pause().stop().destroy();
        SharingScreen second = Robolectric.buildActivity(SharingScreen.class).setup().get();

        // share is given the second screen; its map must hold 200, and only the second screen's
        // startActivity may have run, leaving the first one's started null.
        assertEquals(200, DyUtils.getInstance().share(second, new ArrayList<>(List.of("/sdcard/take.jpg")), new ArrayList<>(),
                null, "", "", "", "", "", true).getExtras().get("statusCode"));
        assertNotNull(second.started);
        assertNull(first.get().started);
    }
}
