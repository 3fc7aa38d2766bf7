package com.pelnonor.sing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Map;

import org.cocos2dx.javascript.AppCfg;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleServiceMgrTest {

    @Before
    public void leaveMidiAlone() {
        // The first activity would start the piano connection layer (MidiDeviceMgr.onAppCreate) on the
        // process-wide MidiDevice that the MIDI tests drive; this test has nothing to do with it.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(AppCfg.getAppLifeCycle());
    }

    @Test
    public void signInStartsTheGoogleIntentAndACancelledResultReportsFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] outcome = new Object[2];
        LoginCallback callback = new LoginCallback() {
            @Override public void onLoginSuccess(Map accountInfo) { outcome[0] = accountInfo; }
            @Override public void onLoginFailed(int code, String msg) { outcome[1] = code; }
        };

        GoogleServiceMgr.getInstance().signIn(activity, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(GoogleServiceMgr.SIGN_IN_REQUEST_CODE, started.requestCode);

        // No Google service here: the sign-in screen comes back cancelled with no account.
        assertTrue(GoogleServiceMgr.getInstance().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null));
        assertNull(outcome[0]);
        assertEquals(CommonStatusCodes.INTERNAL_ERROR, outcome[1]);
    }
}
