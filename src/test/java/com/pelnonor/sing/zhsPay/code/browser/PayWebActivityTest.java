/*
 * Robolectric tests that open the pay page from the intent PayWebActivity.start builds, then drive
 * it the way page code would. They call its WebViewClient with custom-scheme URLs and its JsBridge
 * object with a page message, then check what reached Flutter, the WebView or the activity state.
 * Setup gives each test a new FlutterEngine attached to CallFlutter, so payResults sees only this
 * test's calls to Dart. Checks on what Flutter received run only after the controller has gone
 * through pause, stop and destroy.
 */
package com.pelnonor.sing.zhsPay.code.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelnonor.sing.R;
import com.pelnonor.sing.interaction.CallFlutter;
import com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback.JsCallbackProxy;
import com.soltevo.midicore.MidiDevice;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pay page started by its intent (PayWebActivity.start), its xyz:// commands and page messages. */
@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {
    /**
     * URL the page must load first; the weixin test also passes it to onPageFinished as the
     * finished page.
     */
    private static final String URL = "https://pay.example/checkout";
    private FlutterEngine engine;
    private ActivityController<PayWebActivity> controller;
    private PayWebActivity page;
    private WebView web;
    private WebViewClient client;

    @Before
    public void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(app);
        // Attaching before the page starts means any message the page sends to Flutter goes
        // through this engine, where payResults reads it.
        CallFlutter.getInstance().attachToEngine(engine, app);
        HashMap<String, Object> params = new HashMap<>();
        // The title passed here is what the first test expects to find in tv_title.
        params.put("title", "Checkout");
        // Opened over another screen that stays, as in the app, so closing it does not end the app.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayWebActivity.start(host, URL, params);
        // start only queues the intent on the host, and the shadow hands it back so the page is
        // built from exactly that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(PayWebActivity.class, intent).setup();
        page = controller.get();
        web = page.getWebView();
        // The client is taken from the shadow so tests can call shouldOverrideUrlLoading and
        // onPageFinished directly, without a real page load.
        client = shadowOf(web).getWebViewClient();
    }

    @After
    public void closeUsbMidi() {
        // Closes the USB MIDI link that the app's start (MidiDeviceMgr.onAppCreate) opened on this run's context.
        MidiDevice.getInstance().closeUsbConnections();
    }

    /**
     * Collects the result argument of each pay_h5_result call to Dart, in order, and skips calls
     * with other method names; an empty list means no result was sent.
     */
    private List<Object> payResults() {
        List<Object> results = new ArrayList<>();
        for (MethodCall call : engine.getDartExecutor().callsToDart) {
            if ("pay_h5_result".equals(call.method)) {
                results.add(call.argument("result"));
            }
        }
        return results;
    }

    @Test
    public void paySuccessClosesThePageAndTellsFlutter() {
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("Checkout", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // true means the page handled the xyz URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "xyz://onPaySuccess"));
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();

        // singletonList checks both the value and that it was sent exactly once, so destroy must
        // not add a second result.
        assertEquals(Collections.singletonList("paySuccess"), payResults());
    }

    @Test
    public void closingUnpaidTellsFlutterPayCancel() {
        // Closing with no success before it must report payCancel.
        assertTrue(client.shouldOverrideUrlLoading(web, "xyz://onClose"));
        controller.pause().stop().destroy();

        assertEquals(Collections.singletonList("payCancel"), payResults());
    }

    @Test
    public void returnFromWeixinTellsThePageTheTradeResult() {
        // The part after the scheme, B42, is what later appears as bill_id in the trade-result
        // script.
        assertTrue(client.shouldOverrideUrlLoading(web, "scores.example://B42"));
        // The weixin URL is handed on as an ACTION_VIEW intent rather than loaded in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        // Only after the page finishes loading is doTradeResult run, with bill_id B42 and type 1.
        client.onPageFinished(web, URL);

        assertEquals("javascript:app_invoke('doTradeResult',{\"bill_id\":\"B42\",\"type\":1});",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void jumpToNativeFromThePageClosesIt() throws Exception {
        JsCallbackProxy bridge = (JsCallbackProxy) shadowOf(web).getJavascriptInterface("JsBridge");

        // The JSON is nested: the outer event webViewMsg carries obj as a JSON string whose own
        // type is onJumpToNative.
        bridge.native_callback("{\"type\":\"event\",\"name\":\"webViewMsg\",\"obj\":\"{\\\"type\\\":\\\"onJumpToNative\\\"}\"}");

        assertTrue(page.isFinishing());
    }
}
