package com.pelnonor.dy.douyinapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.c.b.b_2;

import org.cocos2dx.javascript.AppCfg;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        b_2 response = new b_2(); // what the Douyin app sends back after a successful share
        Bundle extras = new Bundle();
        response.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DouYinEntryActivity.class).putExtras(extras);

        DouYinEntryActivity activity = Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("DyUtilsCameraManagerXYZ").stream()
                .anyMatch(l -> l.msg.startsWith("onResp: {statusCode=200")));
    }
}
