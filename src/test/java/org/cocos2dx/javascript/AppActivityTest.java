/*
 * Drives a lesson screen under Robolectric the way the host app opens it, then calls the
 * JSBridgeManager entry points the game uses and checks what comes out on each side. Output toward
 * the host is read back as broadcasts on the helper channel, output toward the game as the scripts
 * recorded by the JavaScript bridge, and synth traffic as calls recorded by ShadowFluidSynth. Each
 * test starts from openLesson, which starts a MockWebServer and builds the AppActivity from an
 * intent; closeServer undoes the MIDI singleton state and stops the server. Recording uploads go
 * through the mock server twice, first for the storage config and then for the PUT.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import app.MidiDeviceMgr;

import com.soltevo.midi_utils.VirtualMidiSoundPlayer;
import com.soltevo.midicore.MidiDevice;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import nativestandin.ShadowFluidSynth;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A Cocos lesson as Flutter's open_cocos_music starts it, with the game's calls made as Cocos JS makes them. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * This is one static list shared by every test, so openLesson clears it before the activity
     * starts; otherwise scripts from an earlier test would break the exact-list assertions.
     */
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.evaluatedScripts;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private String lessonConfig;

    @Before
    public void openLesson() throws Exception {
        server.start();
        scripts.clear();
        AppCfg.setBleAddress("AA:BB:CC:DD:EE:FF");
        // The url points at the mock server, so every HTTP call the lesson makes, config and
        // upload alike, can be inspected with takeRequest.
        lessonConfig = "{\"url\":\"" + server.url("/api") + "\",\"token\":\"tok-1\",\"bundle_name\":\"adult\"}";
        Robolectric.buildActivity(Activity.class).setup(); // the host screen the lesson opens over
        // FlutterMethodHandler, OPEN_COCOS_MUSIC:
        JSONObject json = new JSONObject();
        json.put("lesson_config", lessonConfig);
        json.put("sound_recognition_config", "");
        json.put("oss_config", "{}");
        json.put("piano_verify", 1);
        json.put("ble_config", "{\"address\": \"" + AppCfg.getBleAddress() + "\"}");
        MidiDevice.getInstance().closeUsbConnections();
        Intent intent = new Intent(app, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_data", json.toString());
        // setup runs create, start and resume, and that start is what sends the game_start
        // broadcast every test expects first.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void closeServer() throws Exception {
        // The host screen's start ran MidiDeviceMgr.onAppCreate: undo what stays in the singleton.
        MidiDevice.getInstance().closeUsbConnections();
        // The listener is kept in a private static field of MidiDeviceMgr, so it is read by
        // reflection; leaving it registered would let the singleton keep it into the next test.
        MidiDevice.getInstance().removeMidiEventListener(ReflectionHelpers.getStaticField(MidiDeviceMgr.class, "midiEventListener"));
        server.shutdown();
    }

    /** Each "com.pelnonor.helper.channel" request sent, as "event_type extra_data". */
    private List<String> requests() {
        List<String> out = new ArrayList<>();
        // Only broadcasts with the channel action are kept, in send order, which is what lets
        // tests compare the whole list with List.of.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pelnonor.helper.channel".equals(intent.getAction())) {
                out.add(intent.getStringExtra("event_type") + " " + intent.getStringExtra("extra_data"));
            }
        }
        return out;
    }

    /**
     * Polls for at most 250 rounds of 20 ms, about five seconds, idling the main looper each round
     * so posted work runs; it returns the first recorded script with the prefix and fails with the
     * full script list otherwise.
     */
    private String awaitScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String script : scripts) {
                if (script.startsWith(prefix)) {
                    return script;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script " + prefix + " in " + scripts);
    }

    @Test
    public void lessonDataReachesTheGameAndClosingSendsGameOver() throws Exception {
        assertEquals(lessonConfig, JSBridgeManager.getGameConfigData());
        assertEquals("tok-1", JSBridgeManager.getToken());
        assertEquals("adult", JSBridgeManager.getBundleName());

        JSBridgeManager.closeCocosMusic("{\"bundle_name\":\"adult\",\"stage_update_progress\":1}");
        assertTrue(activity.isFinishing());
        controller.destroy();

        List<String> sent = requests();
        // game_start always comes first because it is sent during setup, before any call a test
        // makes.
        assertEquals("game_start {}", sent.get(0));
        // The game_over payload is JSON after the event name: it carries the ble_config passed at
        // launch and the close argument as cocos_extra_params, unchanged.
        JSONObject over = new JSONObject(sent.get(1).substring("game_over ".length()));
        assertEquals("{\"address\": \"AA:BB:CC:DD:EE:FF\"}", over.getString("ble_config"));
        assertEquals("{\"bundle_name\":\"adult\",\"stage_update_progress\":1}", over.getString("cocos_extra_params"));
    }

    @Test
    public void recordPermissionAndPrivacySetting() {
        JSBridgeManager.queryRecordPermission();
        // The first query has no permission yet, so it asks for one; the denied result then
        // produces the false callback instead of a second request.
        assertEquals(JSBridgeManager.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(JSBridgeManager.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(JSBridgeManager.hasRecordPermission());
        // With the permission granted the query answers at once, so exactly two scripts exist:
        // false from the denial, then true.
        JSBridgeManager.queryRecordPermission();
        assertEquals(List.of("window.AudioRtUtils.onQueryRecordPermission(false);",
                "window.AudioRtUtils.onQueryRecordPermission(true);"), scripts);

        JSBridgeManager.openPrivacySetting();
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gameRequestsGoOutAsChannelBroadcasts() throws Exception {
        JSBridgeManager.favoriteSong(42, true);
        JSBridgeManager.loginExpired();
        JSBridgeManager.trackEvent("lesson_done", "{\"score\":90}");
        JSBridgeManager.msgCocosToNative("{\"event\":\"openPaymentScene\",\"params\":{\"sku\":\"vip\"}}");
        JSBridgeManager.msgCocosToNative("{\"event\":\"nothing\"}");
        AppActivity.onCocosRequest("cocos_query_midi_device_status", "{}");

        // favoriteSong(42, true) becomes is_favorite 1; trackEvent keeps its properties as a
        // string; openPaymentScene is sent with its event name as the event type; the event named
        // nothing adds no broadcast.
        assertEquals(List.of("game_start {}",
                "opern_favorite_notify {\"is_favorite\":1,\"song_id\":42,\"action_from\":\"cocos\",\"event\":\"opern_favorite_notify\"}",
                "report_login_expired_notify {\"action_from\":\"cocos\",\"event\":\"report_login_expired_notify\"}",
                "track_data {\"eventName\":\"lesson_done\",\"properties\":\"{\\\"score\\\":90}\"}",
                "openPaymentScene {\"event\":\"openPaymentScene\",\"params\":{\"sku\":\"vip\"}}",
                "cocos_query_midi_device_status {}"), requests());
        // Exactly one script reaches the game across all the calls above.
        assertEquals(List.of("window.MessageChannel.msgNativeToCocos('{\"event\":\"changeAudioModel\",\"code\":1,\"params\":{}}');"), scripts);
    }

    @Test
    public void appMessageReachesTheGame() {
        // MainActivity.sendAppMessageToCocos:
        Intent intent = new Intent();
        intent.setAction("app_call_cocos_event_receiver");
        intent.putExtra("extra", "{\"event_name\":\"cocos_query_rsp_midi_device_status\",\"event_params\":{\"connected\":true,\"connect_type\":1}}");
        app.sendBroadcast(intent);
        app.sendBroadcast(new Intent("app_call_cocos_event_receiver")
                .putExtra("extra", "{\"event_name\":\"lesson_info\",\"event_params\":{\"title\":\"Tom's song\"}}"));
        // Broadcasts are delivered on the main looper, so it must be idled before the scripts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // event_name and event_params come out as event and params, and the JSON is wrapped in
        // double quotes with its inner quotes escaped, so the apostrophe in the title needs no
        // escaping.
        assertEquals(List.of("window.MessageChannel.msgNativeToCocos(\"{\\\"event\\\":\\\"cocos_query_rsp_midi_device_status\\\","
                + "\\\"params\\\":{\\\"connected\\\":true,\\\"connect_type\\\":1}}\");",
                "window.MessageChannel.msgNativeToCocos(\"{\\\"event\\\":\\\"lesson_info\\\",\\\"params\\\":{\\\"title\\\":\\\"Tom's song\\\"}}\");"), scripts);
    }

    @Test
    public void gameCallsAfterTheScreenWasCollectedDoNothing() {
        // With no current activity, every following call must return without sending or evaluating
        // anything; getGameConfigData answers an empty string.
        JSBridgeManager.setCurActivity(null); // the weak reference, once the screen is collected, gives null too
        assertEquals("", JSBridgeManager.getGameConfigData());
        assertFalse(JSBridgeManager.hasRecordPermission());
        JSBridgeManager.queryRecordPermission();
        JSBridgeManager.openPrivacySetting();
        JSBridgeManager.favoriteSong(42, true);
        JSBridgeManager.loginExpired();
        JSBridgeManager.onQueryRecordPermission(true);

        // Only the launch-time broadcast remains, showing none of the calls above reached the
        // host.
        assertEquals(List.of("game_start {}"), requests());
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void virtualSynthCallsReachTheNativeSynth() throws Exception {
        ShadowFluidSynth.clear();
        JSBridgeManager.openMidiPlayer();
        // The render thread is found by reflection through the player's fluidSynth field; the loop
        // waits up to about five seconds for its running flag so the note calls are not made
        // before it runs.
        List<?> threads = ReflectionHelpers.getField(ReflectionHelpers.getField(VirtualMidiSoundPlayer.getInstance(), "fluidSynth"), "synchronizeThreads");
        for (int i = 0; i < 250 && !(boolean) ReflectionHelpers.getField(threads.get(0), "running"); i++) {
            Thread.sleep(20);
        }

        JSBridgeManager.playWithPitch(60, 100, 2);
        JSBridgeManager.stopPlayWithPitch(60, 2);
        JSBridgeManager.playWithPitch(64, 90);
        JSBridgeManager.stopPlayWithPitch(64);
        JSBridgeManager.sendMidi("176,64,127");
        JSBridgeManager.closeMidiPlayer();

        // The regex keeps the text after the last comma of each nativeSynchronize call. Pitch 60
        // velocity 100 channel 2 gives 92 3c 64 and its stop 82 3c 00; without a channel, 64 at 90
        // gives 90 40 5a; the sendMidi string 176,64,127 becomes b0 40 7f.
        assertEquals(List.of("92 3c 64", "82 3c 00", "90 40 5a", "80 40 00", "b0 40 7f"), ShadowFluidSynth.calls.stream()
                .filter(c -> c.startsWith("nativeSynchronize")).map(c -> c.replaceAll(".*, (.*)\\)", "$1")).collect(Collectors.toList()));
        // Closing the player must end with nativeClose as the last recorded synth call.
        assertTrue(ShadowFluidSynth.calls.get(ShadowFluidSynth.calls.size() - 1).startsWith("nativeClose("));
    }

    @Test
    public void synthClosedRightAfterOpeningStops() throws Exception {
        JSBridgeManager.openMidiPlayer();
        List<?> threads = ReflectionHelpers.getField(ReflectionHelpers.getField(VirtualMidiSoundPlayer.getInstance(), "fluidSynth"), "synchronizeThreads");
        Thread render = (Thread) threads.get(0);
        JSBridgeManager.closeMidiPlayer();

        // Joining for two seconds lets the thread stop by itself; if close came too early for it,
        // the thread would still be alive here.
        render.join(2000);
        assertFalse(render.isAlive());
    }

    @Test
    public void filesAndDeviceQueries() throws Exception {
        File take = new File(app.getFilesDir(), "take.mp3");
        Files.write(take.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // 900150983cd24fb0d6963f7d28e17f72 is the MD5 of abc; getFileMD5 is expected to give it in
        // base 32 via BigInteger, which drops any leading zeros.
        assertEquals(new BigInteger("900150983cd24fb0d6963f7d28e17f72", 16).toString(32), JSBridgeManager.getFileMD5(take.getPath()));

        // copyFileFromAssets returns the destination path, and the copy must match the asset byte
        // for byte.
        String copy = JSBridgeManager.copyFileFromAssets("assets/base_version.json", new File(app.getFilesDir(), "base.json").getPath());
        assertEquals(new String(app.getAssets().open("assets/base_version.json").readAllBytes(), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));

        assertEquals("unknown", JSBridgeManager.getCPU());
        assertEquals(Build.VERSION.RELEASE, JSBridgeManager.getSystemVersion());
    }

    /** getOssConfig, then the OSS upload to the config's end point; returns {config request path, script}. */
    private String[] uploadRecording(String ossPath) throws Exception {
        // The config response is queued before the PUT response because the mock server answers in
        // queue order; its end_point is the mock server itself, so the upload lands here too.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"code\":0},\"data\":{\"base_url\":\"https://cdn.example\","
                + "\"bucket\":\"rec-bucket\",\"path\":\"" + ossPath + "\",\"end_point\":\"http://" + server.getHostName() + ":" + server.getPort()
                + "\",\"credentials\":{\"AccessKeyId\":\"id\",\"AccessKeySecret\":\"secret\",\"Expiration\":\"2099-01-01T00:00:00Z\",\"SecurityToken\":\"sts\"}}}"));
        server.enqueue(new MockResponse().setHeader("ETag", "\"e1\""));
        File take = new File(app.getFilesDir(), "take.mp3");
        Files.write(take.toPath(), "recorded".getBytes(StandardCharsets.UTF_8));

        JSBridgeManager.getOssConfig(take.getPath(), "mp3");
        String script = awaitScript("window.setRecordAudioUrl(");

        RecordedRequest config = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("tok-1", config.getHeader("TOKEN"));
        RecordedRequest put = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("PUT", put.getMethod());
        assertEquals("recorded", put.getBody().readUtf8());
        // The script must end with the uploaded object path, from ossPath on, followed by the
        // closing quote and bracket.
        assertTrue(put.getPath(), script.contains(put.getPath().substring(put.getPath().indexOf(ossPath)) + "')"));
        return new String[]{config.getPath(), script};
    }

    @Test
    public void recordingUploadUrlComesBackIntoTheGame() throws Exception {
        String[] upload = uploadRecording("rec/");
        assertEquals("/api/common/sts_token?type=audio", upload[0]);
        // Without evaluation the script carries only the object key: the oss path, android_,
        // fourteen digits, an underscore, six digits and .mp3.
        assertTrue(upload[1], upload[1].matches("window.setRecordAudioUrl\\('rec/android_\\d{14}_\\d{6}\\.mp3'\\)"));
    }

    @Test
    public void evaluatedRecordingUsesTheScoresStorageAndAFullUrl() throws Exception {
        // Stopping with evaluation first switches the next getOssConfig to the storage endpoint
        // with score_id 7, and the script then holds base_url joined with the object path.
        JSBridgeManager.stopRecordWithEvaluation(false, 7);
        String[] upload = uploadRecording("eval/");
        assertEquals("/api/common/ai_eval/storage?device_type=SND&file_type=1&score_id=7", upload[0]);
        assertTrue(upload[1], upload[1].startsWith("window.setRecordAudioUrl('https://cdn.example/eval/android_"));
    }
}
