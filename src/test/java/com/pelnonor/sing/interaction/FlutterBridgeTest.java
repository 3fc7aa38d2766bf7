/*
 * Drives MainActivity's Flutter method channel and the game's broadcast channel end to end under
 * Robolectric. start builds a fresh MainActivity, clears the recorded MIDI and logger calls, the
 * Dart call log and CallFlutter's pending queue, stops CallFlutter's timer, and registers a
 * receiver that collects each message pushed to the game. call plays a Dart-side method call and
 * drains the main looper so the reply is in before it returns, and cocosRequest sends the
 * broadcast the game screen sends. Tests then read what went to Flutter from dart.callsToDart and
 * what went to the game from the cocos list.
 */
package com.pelnonor.sing.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnonor.sing.MainActivity;
import com.pelnonor.sing.ble.BleDeviceMgr;
import com.pelnonor.sing.ui.musicscorengine.MusicScoreActivity;
import com.pelnonor.sing.ui.player.PlayerActivity;
import com.pelnonor.sing.ui.webview.NormalJsWebActivity;
import com.soltevo.midicore.DeviceInfo;
import com.zenverio.smartpiano.timbresettings.TimbreSettingsActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import nativestandin.ShadowMidiDevice;
import nativestandin.ShadowMidiloggerLibrary;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppCfg;
import org.cocos2dx.javascript.SDApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Flutter's calls on channel:call_native and the Cocos requests, through the start's own joining. */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {
    private static final String CHANNEL = "channel:call_native";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DartExecutor dart;
    /**
     * Each extra broadcast on the game's receiver action, in arrival order; start's receiver fills
     * it.
     */
    private final List<String> cocos = new ArrayList<>();

    private void start(Intent launch) {
        // These record calls in static fields, so they are cleared before each activity starts or
        // the previous test's calls would leak in.
        ShadowMidiDevice.clear();
        ShadowMidiloggerLibrary.clear();
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        dart = main.getFlutterEngine().getDartExecutor();
        // Calls made to Dart while MainActivity started are dropped, so each test sees only what
        // its own steps cause.
        dart.callsToDart.clear();
        CallFlutter.getInstance().getPendingMessages().clear();
        ((IntervalTimer) ReflectionHelpers.getField(CallFlutter.getInstance(), "timer")).cancel();
        // Hears the action AppActivity listens on, so the test sees what MainActivity pushes into
        // the game without a game screen running.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cocos.add(intent.getStringExtra("extra"));
            }
        }, new IntentFilter("app_call_cocos_event_receiver"), Context.RECEIVER_EXPORTED);
    }

    @Before
    public void launch() {
        // Starts as a home-screen launch; deepLinkIsKeptForFlutterOrSentToIt restarts with a VIEW
        // intent instead.
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void close() {
        // Tearing the activity down and draining the looper lets its onDestroy work finish before
        // the next test's start.
        controller.pause().stop().destroy();
        idle(0);
    }

    private static void idle(long ms) {
        // The paused main looper runs posted work only when idled, and idleFor also moves the
        // clock on, which is how tests reach resends and timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Flutter's call as the Dart side makes it; the reply, or "notImplemented" / "error:code" / "none". */
    private Object call(String method, Object arguments) {
        // none remains only if no Result method ran while the looper was drained.
        Object[] reply = {"none"};
        dart.invokeFromDart(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "error:" + code;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        // Replies posted to the main thread run here, so the value returned is whatever had
        // arrived by then.
        idle(0);
        return reply[0];
    }

    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are key then value, so args("tag", "flutter", "msg", "hello") gives {tag=flutter,
        // msg=hello}; an odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Method names in the order sent, repeats included, so a resent call counts again.
     */
    private List<String> methodsToFlutter() {
        List<String> methods = new ArrayList<>();
        for (MethodCall c : dart.callsToDart) {
            methods.add(c.method);
        }
        return methods;
    }

    /**
     * Addressed to this app's package; the looper is drained so MainActivity's receiver has
     * handled it before the asserts.
     */
    private void cocosRequest(String eventType, String extra) {
        Intent intent = new Intent("com.pelnonor.helper.channel").setPackage(app.getPackageName())
                .putExtra("event_type", eventType);
        if (extra != null) {
            intent.putExtra("extra_data", extra);
        }
        app.sendBroadcast(intent);
        idle(0);
    }

    @Test
    public void theStartAnswersAFlutterCall() {
        // The test application is the app's own SDApplication.
        assertTrue(app instanceof SDApplication);
        assertTrue(((String) call("device_id", null)).length() > 0);
        // An unknown method must come back as notImplemented, not as an error or no reply.
        assertEquals("notImplemented", call("no_such_method", null));
    }

    @Test
    public void deviceAndSystemInfo() {
        Map<?, ?> snapshot = (Map<?, ?>) call("rt_snapshot", null);
        assertTrue(snapshot.containsKey("used_memory") && snapshot.containsKey("cpu_percent"));
        // Exact strings are asserted, so a change in the release time, channel name or channel id
        // the app reports breaks this test.
        assertEquals("2405161809", call("release_time", null));
        assertEquals("defaultchannel", call("channel_name", null));
        assertEquals("1272", call("channel_id", null));
        // Robolectric's default configuration is not a large screen, so the tablet answer is
        // false.
        assertEquals(false, call("is_tablet_device", null));
        assertEquals(true, call("get_local_server_status", null));
        Map<?, ?> versions = (Map<?, ?>) call("cocos_version_hot", null);
        assertEquals("1.0.0", versions.get("base_version"));
        assertTrue(versions.containsKey("commit_id"));
    }

    @Test
    public void logsGoToTheFileLoggerAndAreUploaded() throws Exception {
        // The line is stored as tag, colon, message, which the zip check below finds as flutter:
        // hello.
        call("write_log", args("tag", "flutter", "msg", "hello"));
        assertEquals(false, call("device_has_crash_log", null));

        // Four empty responses cover two uploads and their two reports.
        MockWebServer oss = new MockWebServer();
        for (int i = 0; i < 4; i++) {
            oss.enqueue(new MockResponse());
        }
        oss.start();
        // end_point sends the upload to the local server and log_report_url gives the report
        // address; the server accepts any credentials.
        String config = "{\"bucket\":\"logs\",\"end_point\":\"http://127.0.0.1:" + oss.getPort() + "\",\"path\":\"android\","
                + "\"credentials\":{\"AccessKeySecret\":\"s\",\"AccessKeyId\":\"i\",\"Expiration\":\"e\",\"SecurityToken\":\"t\"},"
                + "\"log_uuid\":\"u\",\"log_token\":\"k\",\"log_report_url\":\"" + oss.url("/report") + "\"}";
        // With an empty logName the app names the zip itself; the path check fixes only its
        // Android_ prefix under bucket logs and path android.
        call("upload_write_log", args("config", config, "logName", "", "isRemoveFile", true));
        RecordedRequest put = oss.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(put);
        assertEquals("PUT", put.getMethod());
        assertTrue(put.getPath().startsWith("/logs/android/Android_"));
        // The PUT body is a zip whose first entry is a .log file holding the earlier write_log
        // line.
        ZipInputStream zip = new ZipInputStream(put.getBody().inputStream());
        assertTrue(zip.getNextEntry().getName().endsWith(".log"));
        assertTrue(new String(zip.readAllBytes()).contains("flutter: hello\n"));
        RecordedRequest report = oss.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(report);
        // The report goes to log_report_url with log_token as the token parameter, and its form
        // names the uuid and the uploaded path, URL-encoded so the slash becomes %2F.
        assertEquals("/report?token=k", report.getPath());
        String form = report.getBody().readUtf8();
        assertTrue(form, form.contains("uuid=u") && form.contains("url=android%2FAndroid_"));

        // with the local logs kept, logging goes on after the upload
        call("write_log", args("tag", "flutter", "msg", "kept"));
        // With a logName given and isRemoveFile false, the object key is exactly path/logName,
        // here android/kept.zip.
        call("upload_write_log", args("config", config, "logName", "kept.zip", "isRemoveFile", false));
        assertEquals("/logs/android/kept.zip", oss.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The second report is only checked to have arrived.
        assertNotNull(oss.takeRequest(10, TimeUnit.SECONDS));
        call("write_log", args("tag", "flutter", "msg", "after"));
        // The log file still takes new lines after an upload that kept it.
        File log = new File(app.getFilesDir(), "log/midilogger.log");
        assertTrue(Files.readString(log.toPath()).contains("flutter: after\n"));
        oss.shutdown();
    }

    @Test
    public void analyticsAreCollectedOnlyAfterInit() {
        // An event sent before init must not be recorded.
        call("send_sensors_analytices", args("sensorsType", "Track", "eventName", "early", "jsonData", "{}"));
        call("init_sensors_analytices", null);
        // Login sets the distinct id, so the following Track event is logged with distinct_id
        // user-7; init itself logs AppInstall.
        call("send_sensors_analytices", args("sensorsType", "Login", "id", "user-7"));
        call("send_sensors_analytices", args("sensorsType", "Track", "eventName", "lesson_open", "jsonData", "{\"id\":3}"));
        String logged = ShadowMidiloggerLibrary.calls.toString();
        assertFalse(logged.contains("early"));
        assertTrue(logged.contains("AppInstall"));
        assertTrue(logged.contains("\"event\":\"lesson_open\",\"distinct_id\":\"user-7\""));

        // A random id replaces the anonymous id, and reset brings back the first one.
        String anonymous = (String) call("get_sensor_anonymous_id", null);
        call("random_sensor_anonymous_id", null);
        assertFalse(anonymous.equals(call("get_sensor_anonymous_id", null)));
        call("reset_sensor_anonymous_id", null);
        assertEquals(anonymous, call("get_sensor_anonymous_id", null));
    }

    @Test
    public void callsToFlutterAreResentUntilAcknowledged() {
        // The request is forwarded to Flutter with a seq number in its arguments.
        cocosRequest("cocos_req_piano_verify", null);
        assertEquals(1, methodsToFlutter().size());
        int seq = (Integer) ((Map<?, ?>) dart.callsToDart.get(0).arguments).get("seq");

        // After one second without callback_seq the same message goes out again, making 2 calls;
        // once acknowledged by its seq, two more seconds add no call and the pending queue is
        // empty.
        idle(1000);
        assertEquals(2, methodsToFlutter().size());
        call("callback_seq", args("seq", seq));
        idle(2000);
        assertEquals(2, methodsToFlutter().size());
        assertTrue(CallFlutter.getInstance().getPendingMessages().isEmpty());
    }

    @Test
    public void eachCallGetsItsOwnSeqAndARestartedTimerTicksOnce() throws Exception {
        // calls built on a worker thread (as callFlutterFreqResult's are) while this thread builds others
        Thread worker = new Thread(() -> {
            // Two threads build 50000 call arguments each; 100000 pending entries afterwards means
            // every call was kept, which the test name ties to each one getting its own seq.
            for (int i = 0; i < 50000; i++) CallFlutter.getInstance().newCallArguments("worker");
        });
        worker.start();
        for (int i = 0; i < 50000; i++) CallFlutter.getInstance().newCallArguments("main");
        worker.join();
        assertEquals(100000, CallFlutter.getInstance().getPendingMessages().size());
        CallFlutter.getInstance().getPendingMessages().clear();

        int[] counts = new int[2];
        // Over 4 seconds the assert expects 3 ticks and 1 finish even though start is called
        // twice, so the second start replaces the first run rather than adding another.
        IntervalTimer timer = new IntervalTimer(3000, 1000, 500) {
            @Override public void onTick(long millisUntilFinished) { counts[0]++; }
            @Override public void onFinish() { counts[1]++; }
        };
        timer.start();
        timer.start();
        idle(4000);
        assertEquals("3 ticks, 1 finish", counts[0] + " ticks, " + counts[1] + " finish");
    }

    @Test
    public void deepLinkIsKeptForFlutterOrSentToIt() {
        // The launch from @Before is torn down first so start can build an activity from a
        // deep-link intent.
        controller.pause().stop().destroy();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("xyzaipeilian://lesson?id=1")));
        // The launch URI is handed out once; the second get_outer_uri answers an empty string.
        assertEquals("xyzaipeilian://lesson?id=1", call("get_outer_uri", null));
        assertEquals("", call("get_outer_uri", null));

        // Of the two new intents only the second one's URI reaches Flutter, as
        // call_deal_outer_uri; the https one produces no call.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xyzaipeilian://song?id=2")));
        assertEquals("[call_deal_outer_uri xyzaipeilian://song?id=2]", dart.callsToDart.toString());
    }

    @Test
    public void storeAndUpdate() {
        // No app resolves the store intent yet, so the answer is false; adding a ResolveInfo for
        // this package's details intent turns it true.
        assertEquals(false, call("market_available", null));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), market);
        assertEquals(true, call("market_available", null));
        call("open_app_store_score_page", null);
        // Opening the score page starts a VIEW intent on that same details URI.
        assertEquals("market://details?id=com.pelnonor.sing", shadowOf(app).getNextStartedActivity().getDataString());

        // The URL is never fetched here; the test checks only that DownloadManager got one request
        // whose destination ends in AI-PeiLian.apk.
        call("download_apk", args("url", "http://127.0.0.1:1/app.apk"));
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertTrue(shadowOf(request).getDestination().toString().endsWith("AI-PeiLian.apk"));
    }

    @Test
    public void uiAndApp() {
        call("show_native_toast", args("text", "hi"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // orientation 0 gives portrait.
        call("set_orientation", args("orientation", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO already granted the call answers 1.
        assertEquals(1, call("request_audio_permission", null));
        assertEquals(false, call("is_open_platform_other_page", null));

        List<String> h5 = new ArrayList<>();
        // login_succ reaches web pages as a local broadcast whose responseToH5 extra names
        // onLoginNeeded with the token.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                h5.add(intent.getStringExtra("responseToH5"));
            }
        }, new IntentFilter("login_succ"));
        call("login_succ", args("token", "tk"));
        assertEquals("[{\"funName\":\"onLoginNeeded\",\"funParams\":\"tk\"}]", h5.toString());

        // Another open activity makes is_open_platform_other_page true, and natice_close_all_page
        // answers 1 and finishes it.
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertEquals(true, call("is_open_platform_other_page", null));
        assertEquals(1, call("natice_close_all_page", null));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pianoCommandsAndNotices() {
        // Each call shows up in ShadowMidiDevice's call log: the light on pitch 60 colour 1
        // becomes performCommand(9, [60, 1]), and 144,60,100 becomes bytes, 144 printing as -112
        // because 144 - 256 = -112 as a signed byte.
        call("set_valid_devices", args("devices", ",22,"));
        call("turn_on_light", args("pitch", 60, "color", 1));
        call("send_raw_midi", args("midi_cmd", "144,60,100"));
        String calls = ShadowMidiDevice.calls.toString();
        assertTrue(calls.contains("setValidPianoDevices(,22,)"));
        assertTrue(calls.contains("performCommand(9, [60, 1])"));
        assertTrue(calls.contains("sendRawMidi([-112, 60, 100])"));

        // With key listening on, an injected event 7 with pitch 60 and velocity 100 is forwarded
        // to Flutter carrying pitch 60.
        call("piano_key_pressed_listen", args("flag", true));
        ShadowMidiDevice.injectEvent(7, 60, 100);
        idle(0);
        assertEquals(60, ((Map<?, ?>) dart.callsToDart.get(0).arguments).get("pitch"));

        // A validated piano of class 0x22 answers the device queries, then events 102 and 100 are
        // injected with 100 ms of clock after each; Flutter must get both connection notices and
        // the game a midi_device_connect message.
        DeviceInfo.StaticInfo piano = new DeviceInfo.StaticInfo();
        piano.deviceClass = 0x22;
        ShadowMidiDevice.answers.put("isValidated", true);
        ShadowMidiDevice.answers.put("getDevStaticInfo", piano);
        ShadowMidiDevice.injectEvent(102);
        idle(100);
        ShadowMidiDevice.injectEvent(100);
        idle(100);
        assertTrue(methodsToFlutter().containsAll(List.of("midi_device_connected", "midi_device_disconnected")));
        assertTrue(cocos.toString().contains("\"event_name\":\"midi_device_connect\""));

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With all four permissions granted, the answer goes to Flutter as
        // check_ble_permission_rsp.
        call("check_ble_permission", null);
        assertTrue(methodsToFlutter().contains("check_ble_permission_rsp"));
    }

    /**
     * The result of the last check_ble_permission_rsp sent, or null if there was none.
     */
    private Object lastBlePermissionResult() {
        Object result = null;
        for (MethodCall c : dart.callsToDart) {
            if (c.method.equals("check_ble_permission_rsp")) {
                result = ((Map<?, ?>) c.arguments).get("result");
            }
        }
        return result;
    }

    @Test
    public void blePermissionAnswers() {
        // Without grants the first answer is -2; denying both permissions then answers -1.
        call("check_ble_permission", null);
        assertEquals(-2, lastBlePermissionResult());
        String[] asked = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        int denied = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(BleDeviceMgr.REQUEST_CODE_BLE_PERMISSION, asked, new int[] {denied, denied});
        idle(0);
        assertEquals(-1, lastBlePermissionResult());
        // an interrupted request answers with empty arrays
        call("check_ble_permission", null);
        // Empty arrays are treated like a denial and also answer -1.
        main.onRequestPermissionsResult(BleDeviceMgr.REQUEST_CODE_BLE_PERMISSION, new String[0], new int[0]);
        idle(0);
        assertEquals(-1, lastBlePermissionResult());

        // Android 11 with location granted: nothing to ask
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten through reflection and restored in finally so later tests see the
        // real level; with location granted the answer is 0.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            call("query_ble_devices", null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(0, lastBlePermissionResult());
    }

    @Test
    public void timbreSettingsOpenForAConnectedPianoWithSpeaker() {
        // Without a validated piano the call gets no reply at all and a toast is shown instead.
        assertEquals("none", call("open_timbre_setting", null));
        assertEquals("请先连接钢琴", ShadowToast.getTextOfLatestToast());
        // A validated piano with a speaker, announced by event 102, lets the same call start
        // TimbreSettingsActivity.
        ShadowMidiDevice.answers.put("isValidated", true);
        ShadowMidiDevice.answers.put("hasSpeaker", true);
        ShadowMidiDevice.injectEvent(102);
        idle(100);
        call("open_timbre_setting", null);
        assertEquals(TimbreSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localServerFailureOutlivesTheChannelReattaching() throws Exception {
        // Binding port 0 takes a free port and keeps it held, so a local server asked to listen
        // there cannot have it.
        java.net.ServerSocket taken = new java.net.ServerSocket(0);
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            call("open_native_web_view_music_score", args("url", "https://example.com/s", "params",
                    "{\"enableCache\":2,\"localServerPort\":" + taken.getLocalPort() + "}"));
            // Polls up to 100 times at 50 ms, about 5 seconds, until the status turns false.
            for (int i = 0; i < 100 && Boolean.TRUE.equals(call("get_local_server_status", null)); i++) {
                Thread.sleep(50);
            }
            // After a PendingMessagesEvent on the EventBus the status must still read false, so
            // that event does not reset the failure.
            org.greenrobot.eventbus.EventBus.getDefault().post(new InteractionConstants.PendingMessagesEvent());
            idle(0);
            assertEquals(false, call("get_local_server_status", null));
        } finally {
            // Unbinding the service, clearing the property and closing the socket are in finally
            // so a failed assert does not leave them for later tests.
            com.pelnonor.sing.webserver.LocalServiceManager.getInstance().unbind();
            System.clearProperty("robolectric.bindRealServices");
            taken.close();
        }
    }

    @Test
    public void screensOpenFromFlutter() {
        call("open_native_web_view", args("url", "https://example.com/", "title", "t"));
        assertEquals(NormalJsWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        call("open_native_web_view_music_score", args("url", "https://example.com/score", "params", "{\"enableCache\":0}"));
        assertEquals(MusicScoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        call("open_play_page", args("params", "{\"url\":\"https://example.com/v.mp4\"}"));
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The lesson screen's extra_data holds the call's fields, with piano_verify given as 1
        // arriving as the number 1.
        call("open_cocos_music", args("lesson_config", "{\"token\":\"t\"}", "piano_verify", "1"));
        Intent lesson = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), lesson.getComponent().getClassName());
        assertTrue(lesson.getStringExtra("extra_data").contains("\"piano_verify\":1"));

        Object[] signedIn = {"none"};
        // Called directly to keep the reply: a cancelled sign-in result must answer success with
        // null.
        dart.invokeFromDart(CHANNEL, new MethodCall("sign_in_with_google", null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                signedIn[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        });
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        shadowOf(main).receiveResult(signIn, android.app.Activity.RESULT_CANCELED, null);
        idle(0);
        assertNull(signedIn[0]);
    }

    @Test
    public void cocosRequestsReachMainActivity() {
        cocosRequest("game_start", null);
        // game_start sets the running flag and game_over clears it.
        assertTrue(AppCfg.getCocosRunning());
        cocosRequest("game_over", "{\"cocos_extra_params\":\"{\\\"bundle_name\\\":\\\"zhaoyang\\\"}\"}");
        assertFalse(AppCfg.getCocosRunning());
        cocosRequest("opern_favorite_notify", "{\"song_id\":5}");
        cocosRequest("report_login_expired_notify", "{}");
        cocosRequest("cocos_req_app_refresh", "{\"a\":1}");
        cocosRequest("openPaymentScene", "{\"sku\":\"x\"}");
        cocosRequest("write_log", "{\"tag\":\"cocos\",\"message\":\"from game\"}");
        cocosRequest("cocos_err", "boom");
        // Of the eight requests only five methods reach Flutter, in this order; write_log goes to
        // the logger and cocos_err adds no Flutter call.
        assertEquals(List.of("cocos_morning_sun_callback", "opern_favorite_notify", "report_login_expired_notify",
                "cocos_req_app_refresh", "openPaymentScene"), methodsToFlutter());
        assertTrue(ShadowMidiloggerLibrary.calls.toString().contains("from game"));

        // The MIDI status query is answered to the game, not to Flutter: with no piano, connected
        // false and connect_type -1.
        cocosRequest("cocos_query_midi_device_status", null);
        assertEquals("[{\"event_name\":\"cocos_query_rsp_midi_device_status\",\"event_params\":"
                + "{\"connected\":false,\"connect_type\":-1}}]", cocos.toString());
    }
}
