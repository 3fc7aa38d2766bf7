/*
 * Robolectric tests of NormalJsWebActivity. Each test opens it from the intent start builds, then
 * plays the page's part by calling the JsBridge interface registered on its WebView. Checks cover
 * the script evaluated back into the WebView, webViewCallBack calls to Flutter, started activities
 * and whether the screen finishes. attachFlutter gives each test a fresh engine on the CallFlutter
 * singleton, so flutterParams sees only this test's calls. close tears the screen down and closes
 * USB links, and it needs the controller that only open sets, so every test must call open.
 */
package com.pelnonor.sing.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnonor.sing.R;
import com.pelnonor.sing.data.Messages;
import com.pelnonor.sing.interaction.CallFlutter;
import com.pelnonor.sing.ui.player.PlayerActivity;
import com.pelnonor.sing.utils.SharedPreferenceUtils;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.webmidi.score.core.callback.JsCallbackProxy;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The web screen opened as Flutter's open_native_web_view / open_assets_html do, driven by its page. */
@RunWith(RobolectricTestRunner.class)
public class NormalJsWebActivityTest {
    /**
     * The token=old query value is what the login test expects to see replaced, while x=1 must
     * survive.
     */
    private static final String URL = "https://web.example/page?token=old&x=1";
    private DartExecutor dart;
    private ActivityController<NormalJsWebActivity> controller;
    private NormalJsWebActivity activity;
    private WebView webView;

    @Before
    public void attachFlutter() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        CallFlutter.getInstance().attachToEngine(engine, RuntimeEnvironment.getApplication());
        dart = engine.getDartExecutor();
    }

    @After
    public void close() {
        // The screen is taken through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy();
        // the first screen linked USB into the MidiDevice singleton (MidiDeviceMgr.onAppCreate): unplug it with this app
        MidiDevice.getInstance().closeUsbConnections();
    }

    private void open(HashMap<String, Object> map) {
        // Each open uses a new host whose shadow records the intent that start builds.
        Activity flutterHost = Robolectric.buildActivity(Activity.class).setup().get();
        NormalJsWebActivity.start(flutterHost, URL, map);
        controller = Robolectric.buildActivity(NormalJsWebActivity.class, shadowOf(flutterHost).getNextStartedActivity()).setup();
        activity = controller.get();
        // getWebView() is called twice: the first returns the screen's wrapper and the second the
        // Android WebView inside it.
        webView = activity.getWebView().getWebView();
    }

    /** The page posts a message to window.JsBridge, as its script does. */
    private void page(String name, String obj) throws Exception {
        // The message has a type, a name and an obj; obj is itself JSON text, sent as a string.
        JSONObject msg = new JSONObject().put("type", "event").put("name", name).put("obj", obj);
        ((JsCallbackProxy) shadowOf(webView).getJavascriptInterface("JsBridge")).native_callback(msg.toString());
        // Idling the main looper runs any work the bridge posted, so its effects are visible
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String script() {
        // Only the most recent script is kept, so each assertion sees just the reply to the latest
        // action.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String flutterParams(int code) {
        // Returns the params of the first webViewCallBack with this code, or null if there is
        // none. The code is compared as an Integer, so a code passed as another number type would
        // not match.
        return dart.callsToDart.stream().filter(c -> c.method.equals("webViewCallBack") && Integer.valueOf(code).equals(c.argument("code")))
                .map(c -> (String) c.argument("params")).findFirst().orElse(null);
    }

    @Test
    public void opensThePageWithTitleAndOrientation() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", "Lesson");
        map.put("isLandscape", 1);
        open(map);

        // The WebView is placed inside layout_webView, and the given URL is loaded unchanged.
        assertSame(activity.findViewById(R.id.layout_webView), webView.getParent());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title).getVisibility());
        assertEquals("Lesson", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // an https page gets none of its scripts or resources over plain http
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Robolectric loads no page, so onPageFinished is called directly to make the screen send
        // its page-ready script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertTrue(script(), script().contains("evtFreqReady"));
    }

    @Test
    public void appSchemesAndPageCommandsGoToFlutter() throws Exception {
        open(new HashMap<>());
        // Returning true means the WebView does not load the tel: link itself; instead the link
        // goes to Flutter as code 15.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        page("webViewMsg", "{\"type\":\"onJumpToNative\",\"params\":{\"route\":\"/plan\"}}");

        assertEquals("tel:10086", flutterParams(15));
        // The code-13 jump carries the page URL as originUrl both at the top level and inside
        // arguments, and the screen finishes after it.
        JSONObject jump = new JSONObject(flutterParams(13));
        assertEquals(URL, jump.getString("originUrl"));
        assertEquals(URL, jump.getJSONObject("arguments").getString("originUrl"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumPhotoGoesBackToThePageAsBase64() throws Exception {
        open(new HashMap<>());
        // With storage permission already granted, the photo request goes straight to the picker
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "Gallery";
        // Registering an app for this ACTION_PICK intent gives the screen's pick request something
        // to resolve to, so it starts.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        page("webViewMsg", "{\"type\":\"photo\"}");
        // Peeking keeps the started intent together with its request code, which receiveResult
        // needs to route the result back to the screen.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        // The "javascript:photoCall('" prefix is 22 characters, so a length above 30 shows base64
        // data follows it.
        assertTrue(script(), script().startsWith("javascript:photoCall('") && script().length() > 30);
    }

    @Test
    public void videoPlaysInThePlayerAndItsEndReachesThePage() throws Exception {
        open(new HashMap<>());
        page("musicScoreMsg", "{\"type\":\"evtFreqShowVideo\",\"videoUrl\":\"https://v.example/a.mp4\"}");
        Intent player = shadowOf(activity).getNextStartedActivity();
        // This posts the result the player sends for a screen whose class name is the data. The
        // screen passes it on to the page as evtVideoPlayEnd, with the JSON escaped inside a
        // script string.
        EventBus.getDefault().post(new Messages.Result(4, "{\"duration\": 3, \"totalDuration\": 10,\"study_duration\":3}", NormalJsWebActivity.class.getName()));

        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The video URL reaches PlayerActivity inside the EXTRA_PARAMS JSON, under url.
        assertEquals("https://v.example/a.mp4", new JSONObject(player.getStringExtra("EXTRA_PARAMS")).getString("url"));
        assertTrue(script(), script().contains("evtVideoPlayEnd") && script().contains("\\\"state\\\":4") && script().contains("\\\"totalDuration\\\":10"));
    }

    @Test
    public void pageKeyValueStoreAnswersThroughItsCallbacks() throws Exception {
        open(new HashMap<>());
        // Saving replies through the page's named callback with an empty JSON object.
        page("webViewMsg", "{\"type\":\"onSaveDataForWeb\",\"params\":{\"key\":\"k\",\"value\":\"it's\",\"callback\":\"saved\"}}");
        assertEquals("saved(\"{}\");", script());
        page("webViewMsg", "{\"type\":\"onGetDataForWeb\",\"callback\":\"got\",\"params\":{\"key\":\"k\"}}");

        // The page key is stored in shared preferences with the prefix H5_.
        assertEquals("it's", SharedPreferenceUtils.get(activity, "H5_k", ""));
        // the value reaches the page as one string literal, apostrophe and all
        assertEquals("got(\"{\\\"value\\\":\\\"it's\\\"}\");", script());
    }

    @Test
    public void deviceInfoGoesToThePage() throws Exception {
        open(new HashMap<>());
        page("webViewMsg", "{\"type\":\"cmdGetDeviceInfo\"}");

        assertTrue(script(), script().startsWith("javascript:app_invoke('rspGetDeviceInfo',{") && script().contains("\"platform\":\"android\""));
    }

    /**
     * A login_succ local broadcast replaces the token query value with funParams ("new") and
     * reloads the page, leaving the other query parameters as they were.
     */
    @Test
    public void loginReloadsThePageWithTheNewToken() {
        open(new HashMap<>());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("login_succ")
                .putExtra("responseToH5", "{\"funName\":\"onLoginNeeded\",\"funParams\":\"new\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://web.example/page?token=new&x=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageLogUploadRequestGoesToFlutter() throws Exception {
        open(new HashMap<>());
        page("onLog", "{\"type\":\"onUploadLog\"}");

        // An onUploadLog message reaches Flutter as code 20 with empty params.
        assertEquals("", flutterParams(20));
    }

    @Test
    public void backKeyGoesToThePageOnlyWhileItAsks() throws Exception {
        open(new HashMap<>());
        // While enable is true, the back key runs the page's onBackPressed script; once it is
        // false, back sends code 0 with empty params to Flutter and finishes the screen.
        page("webViewMsg", "{\"type\":\"interceptBackPressed\",\"enable\":true}");
        activity.onBackPressed();
        assertTrue(script(), script().contains("onBackPressed"));
        page("webViewMsg", "{\"type\":\"interceptBackPressed\",\"enable\":false}");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", flutterParams(0));
        assertTrue(activity.isFinishing());
    }
}
