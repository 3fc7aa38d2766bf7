/*
 * Tests the video controller the way the score page's messages drive it, recording every message
 * it sends back as the name, a space and the JSON body. loadAndStart does the setup each test
 * needs: a 3 s media shadow, a 512-byte file served locally, an activity hosting a RelativeLayout
 * page, and a started controller with a live surface. Tests then advance the main looper's clock
 * to produce progress and finish reports, or call from a separate thread as page messages arrive.
 * tearDown stops the progress timer and releases the player before shutting the server down.
 */
package com.pelnonor.sing.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Drives VideoController the way MusicScoreActivity's EVT_VIDEO_* messages do. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds the shadow of each MediaPlayer the controller creates, added by the create listener,
     * so tests can read player volume; index 0 is the first player made after load.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private VideoController controller;
    private RelativeLayout page;

    @After
    public void tearDown() throws Exception {
        // Each test must have called loadAndStart, because that is the only place controller is
        // set.
        controller.stopProgressTimer();
        controller.releasePlayer();
        server.shutdown();
    }

    /** EVT_VIDEO_PLAY_LOAD of a file on this machine's server, then EVT_VIDEO_PLAY_START. */
    private void loadAndStart() throws Exception {
        // the decoder under the player is Robolectric's MediaPlayer: a 3 s clip for any file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // 512 zero bytes are enough to download; the playback length comes from the media info
        // provider, not from the file's contents.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[512])));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new RelativeLayout(activity);
        activity.setContentView(page);
        controller = new VideoController(activity, page, (name, body) -> events.add(name + " " + body));

        // The load result arrives asynchronously after the download, so waitFor must see it before
        // the recorded request is taken.
        controller.load(new JSONObject().put("src", server.url("/demo.mp4").toString()).put("progressRate", 4), 7);
        waitFor("videoPlayerLoadResult {\"error\":0,\"devicePx\":");
        // Confirms the clip was fetched from the served path.
        assertEquals("/demo.mp4", server.takeRequest().getPath());
        controller.start();
        // the system gives the player's TextureView its surface once laid out; Robolectric does not
        TextureView texture = (TextureView) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, draining the main looper each time, then
     * asserts that some event starts with the prefix; matching on prefixes lets trailing fields
     * such as devicePx vary.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 100 && events.stream().noneMatch(e -> e.startsWith(event)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith(event)));
    }

    @Test
    public void loadsDownloadsPlaysAndReportsToThePage() throws Exception {
        loadAndStart();
        assertTrue(events.contains("videoPlayerStartResult {\"error\":0}"));

        // idleFor advances the main looper's clock by 1 s, so the 3000 ms clip is at 1000 ms when
        // the progress report is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor("videoPlayerReportProgress {\"pos\":1000.0,\"duration\":3000.0,");
        // Another 2 s brings the clip to its 3000 ms end, after which the finish message must
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor("videoPlayFinishResult");
    }

    @Test
    public void foldHoldsThroughASeekAndStopFromThePageEndsProgress() throws Exception {
        loadAndStart();
        ViewGroup container = (ViewGroup) page.getChildAt(0);
        // The container stays visible after a seek to 500; clicking its second child then hides
        // it, and a later seek must leave it invisible.
        controller.seek(new JSONObject().put("seek", 500));
        assertEquals(View.VISIBLE, container.getVisibility());
        container.getChildAt(1).performClick();
        controller.seek(new JSONObject().put("seek", 0));
        assertEquals(View.INVISIBLE, container.getVisibility());

        // EVT_VIDEO_PLAY_STOP, then START and STOP at once, on the page's thread as MusicScoreActivity gets them
        Thread pageThread = new Thread(() -> { controller.stop(); controller.stopProgressTimer(); });
        pageThread.start();
        pageThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A start followed at once by a stop must not leave the progress timer running either.
        pageThread = new Thread(() -> { controller.start(); controller.stop(); controller.stopProgressTimer(); });
        pageThread.start();
        pageThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep and extra idle let anything the page threads posted run before the event list
        // is cleared.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        // 600 ms of real time must pass with no progress report; a timer still running would add
        // one.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("videoPlayerReportProgress")));
    }

    @Test
    public void unmuteRestoresThePagesVolume() throws Exception {
        loadAndStart();
        shadowOf(Looper.getMainLooper()).idle();

        // Volume 0.5 is set before muting so that unmuting has a value to restore: mute must drop
        // the left volume to 0 and unmute must return it to 0.5.
        controller.setVolume(new JSONObject().put("volume", 0.5));
        controller.setMute(new JSONObject().put("muted", true));
        assertEquals(0f, players.get(0).getLeftVolume(), 0);
        controller.setMute(new JSONObject().put("muted", false));
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0);
    }
}
