/*
 * Robolectric tests for PlayerActivity. Each test opens the page from the intent
 * PlayerActivity.start builds, then drives it by clicks, the back key, looper time or lifecycle
 * calls, and checks its views and the results it reports. setUp attaches a fresh FlutterEngine to
 * the CallFlutter singleton and writes a short WAV file, and every open call puts that file's path
 * into the "file" param. results() reads the calls recorded on that engine's DartExecutor, so
 * setUp must run before any page opens. Results meant for the web screen travel over EventBus and
 * never reach Flutter.
 */
package com.pelnonor.sing.ui.player;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnonor.sing.R;
import com.pelnonor.sing.data.Messages;
import com.pelnonor.sing.interaction.CallFlutter;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Instrumenting the page lets its clock (System.currentTimeMillis) follow Robolectric's; it also
// gives these tests their own sandbox: the pages they create start the app's MIDI links
// (ApplicationLifeCycle -> MidiDeviceMgr.onAppCreate), which MidiDeviceTest expects untouched.
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Made fresh for each test. Its DartExecutor records every call sent to Dart, and results()
     * reads those calls.
     */
    private FlutterEngine engine;
    private Activity host;
    private String media;

    @Before
    public void setUp() throws Exception {
        // The host is both the Flutter context and the activity that starts PlayerActivity, so its
        // shadow keeps the started intent.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(host);
        CallFlutter.getInstance().attachToEngine(engine, host);
        // CallFlutter is a singleton, so messages left queued by an earlier test are cleared here
        // to keep them out of this one.
        CallFlutter.getInstance().getPendingMessages().clear();
        // 2 s of 8 kHz mu-law WAV: ExoPlayer reads it in Java; with no decoder under Robolectric
        // it plays the track by its own clock, which the test advances.
        File wav = new File(host.getCacheDir(), "tone.wav");
        // The 44-byte header plus 16000 data bytes hold 2 s at 8000 one-byte samples a second.
        ByteBuffer b = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 44 + 16000 - 8 = 36 + 16000. The
        // fmt chunk is 16 bytes: 1 channel, 8000 Hz, 8000 bytes a second, 1-byte blocks, 8 bits.
        b.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 7)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(16000);
        // The stream is closed before any page opens, so the player reads a complete file.
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        media = wav.getAbsolutePath();
    }

    /** Opens the page with the intent FlutterMethodHandler's open_play_page builds. */
    private ActivityController<PlayerActivity> open(JSONObject params) throws Exception {
        // put changes the caller's params object in place. start only records the intent on the
        // host's shadow, and buildActivity(...).setup() then runs create, start and resume with
        // that intent.
        PlayerActivity.start(host, params.put("file", media).toString());
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** The params of each call_back_music_video Flutter got, with its code (resends left out). */
    private List<JSONObject> results() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        // Calls are kept in order. A resend repeats its seq, so only the first call per seq is
        // kept; calls without a seq share null, so only the first of them counts.
        for (MethodCall call : engine.getDartExecutor().callsToDart) {
            Map<?, ?> args = (Map<?, ?>) call.arguments;
            if (call.method.equals("call_back_music_video") && !seen.contains(args.get("seq"))) {
                seen.add(args.get("seq"));
                // params arrives as JSON text; the call's code is merged into it so that code()
                // can read everything from one object.
                out.add(new JSONObject((String) args.get("params")).put("code", args.get("code")));
            }
        }
        return out;
    }

    /** "code duration totalDuration" of a result. */
    private static String code(JSONObject result) throws Exception {
        // For example, a result with code 3 after the whole 2 s file yields "3 2 2".
        return result.getInt("code") + " " + result.getInt("duration") + " " + result.getInt("totalDuration");
    }

    /**
     * Each of up to 100 rounds moves looper time on by 100 ms and sleeps 20 ms of real time so the
     * player's own threads can post back. That allows at most 10 s of looper time before the
     * assert fails.
     */
    private static void playUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playsTheFileOfTheFlutterIntentAndSendsTheResultToFlutter() throws Exception {
        PlayerActivity page = open(new JSONObject().put("title", "Lesson")).get();
        SeekBar seekBar = page.findViewById(R.id.seekBar);

        playUntil(() -> seekBar.getProgress() > 0);
        // Progress above 0 and below 100 shows the page caught mid-track rather than already
        // finished.
        assertTrue(seekBar.getProgress() < 100);
        // The 2 s file is shown as "00:02".
        assertEquals("00:02", ((TextView) page.findViewById(R.id.tvTotalTime)).getText().toString());
        assertEquals("Lesson", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());

        playUntil(() -> seekBar.getProgress() == 100);
        page.findViewById(R.id.ivClose).performClick();

        assertTrue(page.isFinishing());
        List<JSONObject> results = results();
        // Playing to the end and then closing yields exactly two results, both with played and
        // total duration of 2 s.
        assertEquals(2, results.size());
        assertEquals("3 2 2", code(results.get(0)));
        assertEquals("4 2 2", code(results.get(1)));
    }

    public static class WebPage {
        final List<Messages.Result> results = new ArrayList<>();

        @Subscribe
        public void onResult(Messages.Result result) {
            results.add(result);
        }
    }

    @Test
    public void resultForTheWebPageGoesOutByEventBus() throws Exception {
        WebPage web = new WebPage();
        EventBus.getDefault().register(web);
        // With class_name in the params, the result goes out by EventBus, and that class name
        // comes back as the result's data.
        PlayerActivity page = open(new JSONObject().put("class_name", "ui.webview.NormalJsWebActivity")).get();

        page.findViewById(R.id.ivClose).performClick();
        // Unregistering right after the click is enough because delivery happens during the click,
        // and it keeps the default bus from holding this object into later tests.
        EventBus.getDefault().unregister(web);

        assertEquals(0, results().size());
        assertEquals(2, web.results.get(0).code);
        assertTrue(new JSONObject(web.results.get(0).message).has("study_duration"));
        assertEquals("ui.webview.NormalJsWebActivity", web.results.get(0).data);
    }

    @Test
    public void speedChoiceIsReportedAsJson() throws Exception {
        // isShowRate turns on the speed control that the click below opens.
        PlayerActivity page = open(new JSONObject().put("isShowRate", true)).get();

        page.findViewById(R.id.tvSetSpeed).performClick();
        // In the dialog, rb_3 selects 1.25x, as the label assertion shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_3).performClick();

        assertEquals("1.25x", ((TextView) page.findViewById(R.id.tvSetSpeed)).getText().toString());
        JSONObject result = results().get(0);
        assertEquals(5, result.getInt("code"));
        assertEquals(1.25, result.getDouble("rate"), 0);
        // the panel's 5 s auto-close runs on a timer thread: stop it before it outlives this test
        ((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(page, "hideSpeedTimer")).cancel();
    }

    @Test
    public void openedWithoutParametersClosesWithOneErrorResult() throws Exception {
        // This intent has no params extra, so the page finishes during setup and sends a single
        // result with all three values at 0.
        PlayerActivity page = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(host, PlayerActivity.class)).setup().get();

        assertTrue(page.isFinishing());
        assertEquals(1, results().size());
        assertEquals("0 0 0", code(results().get(0)));
    }

    @Test
    public void backKeyShowsTheExitDialogAndConfirmSendsTheResult() throws Exception {
        PlayerActivity page = open(new JSONObject().put("awardCount", 2)).get();

        // The back key only opens the dialog: the page stays open and nothing is sent until
        // confirm is clicked.
        page.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());
        assertEquals(0, results().size());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, results().get(0).getInt("code"));
    }

    @Test
    public void releasedPlayerEndsItsProgressLoop() throws Exception {
        PlayerActivity page = open(new JSONObject()).get();
        SeekBar seekBar = page.findViewById(R.id.seekBar);
        playUntil(() -> seekBar.getProgress() > 0);
        // Private fields are read by reflection, so these field names must match the ones in
        // PlayerActivity and SimplePlayerImpl.
        SimplePlayerImpl player = org.robolectric.util.ReflectionHelpers.getField(page, "player");
        Handler loop = org.robolectric.util.ReflectionHelpers.getField(player, "handler");

        player.release();

        // After release, no message 10000 is left queued on the player's handler, so the progress
        // loop cannot post itself again.
        assertFalse(loop.hasMessages(10000));
    }

    @Test
    public void studyTimeLeavesOutTimeSpentPaused() throws Exception {
        ActivityController<PlayerActivity> controller = open(new JSONObject());
        // The page spends 1.5 s resumed and then 5 s paused; a study_duration of 1 shows that only
        // the resumed time, counted in whole seconds, is included.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        controller.pause();
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);

        controller.get().findViewById(R.id.ivClose).performClick();

        assertEquals(1, results().get(0).getInt("study_duration"));
    }
}
