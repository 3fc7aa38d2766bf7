/*
 * Tests the score activity by opening it through its static start method, the way Flutter does,
 * and plays the web page's side by posting messages straight into the JsBridge JavaScript
 * interface. setUp serves the page and the background audio from one MockWebServer dispatcher that
 * records every path. It also binds a Flutter engine so that calls to Dart can be inspected, and
 * clears the audio player shadow's call log. Each test opens the screen with a JSON parameter
 * string and sends page messages. It then checks what reached Dart, the WebView, storage, the
 * server or the shadows. tearDown destroys the activity, closes USB connections on the MIDI
 * singleton and stops the server.
 */
package com.pelnonor.sing.ui.musicscorengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.pelnonor.sing.R;
import com.pelnonor.sing.interaction.CallFlutter;
import com.pelnonor.sing.utils.SharedPreferenceUtils;
import com.pelnonor.sing.utils.SoundPlayUtil;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.webmidi.bridge.JsBridgeHolder;
import com.soltevo.webmidi.score.core.RawJson;
import com.soltevo.webmidi.score.core.callback.JsCallbackProxy;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import nativestandin.ShadowSoltevoAudioPlayer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The score screen opened as Flutter's open_native_web_view_music_score does, driven by its page. */
@RunWith(RobolectricTestRunner.class)
public class MusicScoreActivityTest {
    private static final String PAGE = "<html>score</html>";
    private final MockWebServer server = new MockWebServer();
    /**
     * Every request path in arrival order, added from the server's dispatcher thread and read by
     * the tests, hence the copy-on-write list; tests count /bgm/ fetches and look for the
     * log-signature request here.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * The engine's Dart executor; its callsToDart list is what the tests search for method calls
     * sent to Flutter.
     */
    private DartExecutor dart;
    private ActivityController<MusicScoreActivity> controller;
    private MusicScoreActivity activity;
    private WebView webView;
    private String url;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Audio under /bgm/ is answered immediately with a short body, and every other
                // path gets the page HTML.
                if (request.getPath().startsWith("/bgm/")) {
                    return new MockResponse().setBody("tick-0");
                }
                // the page answers late, so the WebView is ready before Sonic has it
                return new MockResponse().setBody(PAGE).setHeadersDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        url = server.url("/score/index.html").toString();
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        // Binds CallFlutter to this engine so the activity's calls to Flutter are recorded in
        // dart.callsToDart.
        CallFlutter.getInstance().attachToEngine(engine, RuntimeEnvironment.getApplication());
        dart = engine.getDartExecutor();
        // The shadow's call log is static, so it is cleared to keep one test's audio calls out of
        // the next test.
        ShadowSoltevoAudioPlayer.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs the activity through pause, stop and destroy so its teardown code runs; skipped
            // when a test failed before open.
            controller.pause().stop().destroy();
        }
        // the first screen linked USB into the MidiDevice singleton (MidiDeviceMgr.onAppCreate): unplug it with this app
        MidiDevice.getInstance().closeUsbConnections();
        server.shutdown();
    }

    /**
     * Starts the screen from a throwaway host activity and reuses the recorded Intent, so the
     * extras are exactly the ones the start method writes.
     */
    private void open(String params) {
        Activity flutterHost = Robolectric.buildActivity(Activity.class).setup().get();
        MusicScoreActivity.start(flutterHost, url, params);
        Intent intent = shadowOf(flutterHost).getNextStartedActivity();
        controller = Robolectric.buildActivity(MusicScoreActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.getWebView().getWebView();
    }

    /** The page posts a message to window.JsBridge, as its script does. */
    private void page(String name, String obj) throws Exception {
        // The page message is wrapped as type event with the given name, and obj is added as a
        // string, so the bridge receives the inner message as encoded JSON text.
        JSONObject msg = new JSONObject().put("type", "event").put("name", name);
        ((JsCallbackProxy) shadowOf(webView).getJavascriptInterface("JsBridge")).native_callback(msg.put("obj", obj).toString());
        // Idling runs whatever the bridge posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean scoreCodeSent(int code) {
        // True once any call_back_music_score call carried the code; Integer.equals compares by
        // value and is simply false when the argument is missing.
        return dart.callsToDart.stream().anyMatch(c -> c.method.equals("call_back_music_score") && Integer.valueOf(code).equals(c.argument("code")));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 150 rounds of 20 ms, about three seconds, each draining the main looper; it
        // returns on timeout so that the assertion after it reports the failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensThePageAndReportsItsLifeToFlutter() throws Exception {
        // The digestHeader fields are expected to become extra HTTP headers on the page load,
        // checked here through digest.
        open("{\"scoreId\":5,\"digestHeader\":{\"timestamp\":\"1\",\"random\":\"r\",\"token\":\"t\",\"digest\":\"d\"}}");

        assertSame(activity.findViewById(R.id.layout_webView), webView.getParent());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("d", shadowOf(webView).getLastAdditionalHttpHeaders().get("digest"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
        // Code 900 must be sent on opening, 201 after the page's evtLoadFinish, and 4 after
        // evtBack with lianqin 1, which also finishes the screen.
        assertTrue(scoreCodeSent(900));
        page("musicScoreMsg", "{\"type\":\"evtLoadFinish\"}");
        assertTrue(scoreCodeSent(201));
        page("musicScoreMsg", "{\"type\":\"evtBack\",\"lianqin\":1}");
        assertTrue(scoreCodeSent(4));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sonicFetchedPageServesTheWebViewRequest() throws Exception {
        open("{}");
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceResponse[] response = new WebResourceResponse[1];
        // Retried until it gives a non-null response, because the server holds the page's headers
        // back for 300 ms.
        await(() -> (response[0] = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request)) != null);

        assertNotNull(response[0]);
        // The body must be exactly the served HTML.
        assertEquals(PAGE, new String(response[0].getData().readAllBytes()));
    }

    @Test
    public void downloadedAudioWhoseMd5StartsWithZeroIsPlayedWithoutSecondDownload() throws Exception {
        open("{\"lessonId\":3}");
        // The digest begins with a zero; the test requires the player to get the file after a
        // single /bgm/ request.
        page("musicScoreMsg", new JSONObject().put("type", "EVT_AUDIO_PLAY_LOAD").put("kUrl", server.url("/bgm/tick.mp3").toString())
                .put("kMd5", "0b8fa6c1bafb2e3b8c334ac9df95d519").toString());
        await(() -> ShadowSoltevoAudioPlayer.calls.stream().anyMatch(c -> c.startsWith("setFileName(") && c.contains("tick.mp3")));

        assertTrue(ShadowSoltevoAudioPlayer.calls.stream().anyMatch(c -> c.startsWith("setFileName(") && c.contains("tick.mp3")));
        // A count of two would mean the file was downloaded a second time.
        assertEquals(1, paths.stream().filter(p -> p.startsWith("/bgm/")).count());
    }

    @Test
    public void metronomeTickPlaysTheBundledSound() throws Exception {
        open("{}");
        page("musicScoreMsg", "{\"type\":\"EVT_METRONOME_RUN\"}");
        // SoundPlayUtil keeps its pool in a private field, so reflection reaches it to drive
        // Robolectric's SoundPool shadow.
        Field field = SoundPlayUtil.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        String path = new File(activity.getCacheDir(), "sfx-001.wav").getAbsolutePath();
        // notifyPathLoaded fires the pool's load-complete handling for the sound file expected in
        // the cache directory, and the test then checks that this path was played.
        shadowOf((SoundPool) field.get(SoundPlayUtil.getInstance())).notifyPathLoaded(path, true);

        assertTrue(shadowOf((SoundPool) field.get(SoundPlayUtil.getInstance())).wasPathPlayed(path));
    }

    @Test
    public void pageTimerClosesTheScreenWhenItFires() throws Exception {
        open("{}");
        // A short kInterval of 0.05 lets the timer fire within the await window; timer id 7 must
        // come back as the reason with code 1, and the screen must close.
        page("musicScoreMsg", "{\"type\":\"evtSetTimer\",\"kTimerId\":7,\"kInterval\":0.05,\"kHideLoading\":true}");
        await(() -> scoreCodeSent(1));

        assertTrue(dart.callsToDart.stream().anyMatch(c -> Integer.valueOf(1).equals(c.argument("code"))
                && ((String) c.argument("params")).contains("\"reason\":7")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyValueStoreAnswersThePageWithItsSeq() throws Exception {
        open("{}");
        // Stores an object under k1, then asks for it back with kSeq 3; the answer must go to
        // rspGetDataForKey_3, with the stored JSON escaped inside the script string.
        page("musicScoreMsg", "{\"type\":\"evtSetDataForKey\",\"kKey\":\"k1\",\"kData\":{\"v\":1}}");
        page("musicScoreMsg", "{\"type\":\"cmdGetDataForKey\",\"kKey\":\"k1\",\"kCallbackWithSeq\":true,\"kSeq\":3}");

        // The store keeps the data as its JSON text in shared preferences.
        assertEquals("{\"v\":1}", SharedPreferenceUtils.get(activity, "k1", ""));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("rspGetDataForKey_3") && script.contains("\\\"v\\\":1"));
    }

    @Test
    public void deniedMicrophoneIsReportedToFlutter() throws Exception {
        open("{}");
        page("enableDevice", "");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denying RECORD_AUDIO under request code 30000 must send code 99 to Flutter.
        activity.onRequestPermissionsResult(30000, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scoreCodeSent(99));
    }

    @Test
    public void logReportAsksTheLogServerForUploadSettings() throws Exception {
        // logServerUrl points the log upload at the mock server, so the signature request shows up
        // in paths.
        open("{\"logServerUrl\":\"" + server.url("/") + "\"}");
        page("musicScoreMsg", "{\"type\":\"evtReportLog\"}");
        await(() -> paths.contains("/student_app/app/get_signature?type=app_log"));

        assertTrue(paths.contains("/student_app/app/get_signature?type=app_log"));
    }

    @Test
    public void evaluationRetryUsesTheSettingsFromTheRecordingStart() throws Exception {
        open("{\"isPingce\":true}");
        // startAudioRecord carries needExit and base_url; the retry after it must resend
        // evtAppPingceFileContent containing 1000, send code 0 to Flutter and close the screen,
        // with no second start message.
        page("musicScoreMsg", "{\"type\":\"startAudioRecord\",\"needExit\":1,\"base_url\":\"" + server.url("/") + "\"}");
        page("musicScoreMsg", "{\"type\":\"evtAppPingceFileContentRetry\"}");

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("evtAppPingceFileContent") && script.contains("1000"));
        assertTrue(scoreCodeSent(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageImageIsSavedToTheGallery() throws Exception {
        open("{}");
        // A base64 PNG data URL is sent, and saving it must insert a row into the external images
        // collection.
        page("musicScoreMsg", "{\"type\":\"evtSaveImageToLocal\",\"params\":{\"imageData\":\"data:image/png;base64,iVBORw0KGgo=\"}}");

        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** The request of the last window.native_invoke(...) handed to the page, read as the page reads its string. */
    private JSONObject invokedOnPage() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Takes the text between the first '(' and the last ')', which is the call's single string
        // argument.
        String literal = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        // JSONTokener reads the argument as a quoted string literal, removing one layer of
        // escaping, and the resulting text is parsed as the request object.
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    @Test
    public void callsIntoThePageKeepTheirArguments() throws Exception {
        open("{}");
        // Text holding an apostrophe, a backslash and double quotes must reach the page unchanged
        // through both escaping layers; it is the second entry in args.
        activity.sendMsgToJs("evtNote", new RawJson("{\"text\":\"it's \\\\ \\\"ok\\\"\"}"), false);
        assertEquals("it's \\ \"ok\"", invokedOnPage().getJSONArray("args").getJSONObject(1).getString("text"));

        List<Integer> counts = new ArrayList<>();
        JsBridgeHolder holder = ReflectionHelpers.getField(activity, "jsBridgeHolder");
        // getTeacherStatus must send a call with no arguments, and passing "3" to the evaluation
        // callback must hand 3 to the consumer.
        holder.getJsInvoke().getTeacherStatus(counts::add);
        assertEquals(0, invokedOnPage().getJSONArray("args").length());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("3");
        assertEquals(List.of(3), counts);
    }

    @Test
    public void pageErrorWithPlainTextIsLogged() throws Exception {
        open("{}");
        ((JsCallbackProxy) shadowOf(webView).getJavascriptInterface("JsBridge"))
                .native_callback("{\"type\":\"error\",\"message\":\"boom\",\"stack\":\"at score.js:1\"}");

        // An error sent as a plain message rather than an event must be logged under the
        // JsCallbackProxy tag with its text.
        assertTrue(ShadowLog.getLogsForTag("JsCallbackProxy").stream().anyMatch(log -> log.msg.contains("boom")));
    }

    @Test
    public void favoriteChangeGoesToFlutter() throws Exception {
        open("{}");
        page("musicScoreMsg", "{\"type\":\"evtOpernFavorite\",\"is_favorite\":1}");

        // The favorite change must reach Flutter as opern_favorite_notify with is_favorite 1 and
        // action_from mse; get() throws if no such call was made.
        MethodCall call = dart.callsToDart.stream().filter(c -> c.method.equals("opern_favorite_notify")).findFirst().get();
        assertEquals(1, (int) call.<Integer>argument("is_favorite"));
        assertEquals("mse", call.argument("action_from"));
    }
}
