/*
 * Checks that the currency-code check answers code 0 and an unavailable message when no Play
 * Billing service is present. A MainActivity is built, not set up, and registered in AppCfg, and
 * the main looper is drained so the callback has run before the asserts.
 */
package com.pelnonor.sing.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnonor.sing.MainActivity;

import org.cocos2dx.javascript.AppCfg;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePaymentHandlerTest {

    @Test
    public void withoutAPlayBillingServiceTheCurrencyCheckAnswersUnavailable() {
        AppCfg.registeMainActivity(Robolectric.buildActivity(MainActivity.class).get());
        final Object[] answer = new Object[2];

        GooglePaymentHandler.checkCurrencyCodeWithCallBack((code, message) -> {
            answer[0] = code;
            answer[1] = message;
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, answer[0]);
        assertEquals("Google service unavailable", answer[1]);
    }
}
