/*
 * Tests the score screen's presenter against a local MockWebServer, using a fake view that turns
 * each callback into a line in a shared event list. Each test queues one canned response and calls
 * a presenter method with a config parsed from JSON. It then takes the single request the server
 * recorded and polls until the view has reported, checking both the request and the events. setUp
 * runs before each test: it starts the server, sets the app token, writes a four-byte audio file
 * into the cache directory and attaches the view.
 */
package com.pelnonor.sing.mvp.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.PingceConfig;
import com.soltevo.webmidi.score.core.JsonUtils;
import com.soltevo.webmidi.score.core.RawJson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.javascript.AppCfg;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The score screen's presenter: evaluation submit and the evaluation audio upload, against a server. */
@RunWith(RobolectricTestRunner.class)
public class MusicScorePresenterTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * View callbacks may arrive off the test thread, and the copy-on-write list lets the polling
     * loop read its size and contents while entries are being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final MusicScorePresenter presenter = new MusicScorePresenter();
    private File take;
    private MusicScoreContract.View view;

    @Before
    public void setUp() throws Exception {
        server.start();
        AppCfg.setToken("token");
        take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.aac");
        // Four arbitrary bytes give the multipart and PUT bodies real content; of this file, the
        // tests assert only its name, take.aac, and the path derived from the config.
        Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
        // The presenter holds its view weakly, as the screen holds it strongly.
        view = new MusicScoreContract.View() {
            public void bindMVP() {}
            public void injectSuccess() { events.add("injectSuccess"); }
            public void uploadSuccess(EvalSubModel.Score model) { events.add("uploadSuccess " + JsonUtils.toJson(model)); }
            public void uploadFail(String msg) { events.add("uploadFail " + msg); }
            // Page messages are logged as the type, a space and the raw JSON, which is the form
            // the upload test compares as a whole string.
            public void sendMsgToJs(String type, RawJson data) { events.add(type + " " + data); }
            public void sendMsgToJs(String type, RawJson data, boolean log) { events.add(type + " " + data); }
            // Only the error code is recorded; the message is dropped.
            public void injectFail(int error, String msg) { events.add("injectFail " + error); }
        };
        presenter.attachView(view);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 250 times at 20 ms each, about five seconds, draining the main looper every
     * round so callbacks posted to the main thread run; on timeout it returns quietly and the
     * assertions fail with the event list in their message.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 250 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dividedEvaluationSendsItsPartsAndReturnsTheScore() throws Exception {
        // The canned answer has meta code 0 and a score whose final value, 88.0, must show up in
        // the uploadSuccess event.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"code\":0},\"data\":{\"score\":{\"score_id\":\"12\",\"final\":88.0}}}"));
        // isDivided 1 makes this a divided evaluation, so the body is expected to carry the A part
        // and lesson_id alongside the audio file.
        PingceConfig config = JsonUtils.fromJson("{\"isDivided\":1,\"hand\":2,\"A_tick\":\"3\",\"B_tick\":\"4\",\"version\":\"v1\",\"platform\":\"android\",\"lesson_id\":9}", PingceConfig.class);

        presenter.evaluate(server.url("/").toString(), 12, take.getAbsolutePath(), config);
        // takeRequest blocks for up to 10 s waiting for the presenter's call; on timeout it
        // returns null, and the first use of request then fails.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        awaitEvents(1);

        String body = request.getBody().readUtf8();
        assertEquals("/api/1.0/eval/evaluate_snd2", request.getPath());
        assertTrue(body, body.contains("name=\"A\"") && body.contains("name=\"lesson_id\"") && body.contains("filename=\"take.aac\""));
        assertTrue(events.toString(), events.get(0).startsWith("uploadSuccess") && events.get(0).contains("\"final\":88.0"));
    }

    @Test
    public void evaluationAudioGoesToOssAndThePageGetsItsUrl() throws Exception {
        // The PUT is answered with an empty body and an ETag header.
        server.enqueue(new MockResponse().setHeader("ETag", "\"e\""));
        String endpoint = server.url("/").toString();
        // end_point sends the PUT to the mock server, while base_url, path, fileName and .aac are
        // joined into the audio_url that the page is expected to receive.
        PingceConfig config = JsonUtils.fromJson("{\"base_url\":\"https://cdn.example\",\"bucket\":\"score-eval\",\"end_point\":\"" + endpoint
                + "\",\"path\":\"eval/\",\"fileName\":\"take1\",\"credentials\":{\"AccessKeyId\":\"id\",\"AccessKeySecret\":\"s\","
                + "\"SecurityToken\":\"t\",\"Expiration\":\"2030-01-01T00:00:00Z\"}}", PingceConfig.class);

        presenter.uploadAac(config, take.getAbsolutePath());
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // Two events are awaited, the page message carrying the URL and then injectSuccess; the
        // assertion below fixes that order.
        awaitEvents(2);

        assertEquals("PUT", request.getMethod());
        // Only the suffix built from path, fileName and .aac is checked, so whatever precedes it
        // in the request path is left open.
        assertTrue(request.getPath(), request.getPath().endsWith("eval/take1.aac"));
        assertEquals("[evtAppPingceFileContent {\"error\":0,\"audio_url\":\"https://cdn.example/eval/take1.aac\"}, injectSuccess]", events.toString());
    }
}
