/*
 * Robolectric tests of the local HTTPS server behind LocalServiceManager and LocalRemoteService.
 * setUp writes a web root holding a lesson file and a proxy config that points at a MockWebServer,
 * picks a free loopback port, and sets the web root and token. It also builds an OkHttp client
 * that trusts the certificates in the app's cmkey asset. startAsFlutterDoes binds the service and
 * waits for success before a test fetches files over HTTPS. Results from the manager callback or
 * the AIDL listener land in a shared list that awaitResult drains while pumping the main looper.
 * tearDown resets every singleton and system property that setUp or a test changed.
 */
package com.pelnonor.sing.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelnonor.sing.ILocalService;
import com.pelnonor.sing.IServiceListener;
import com.pelnonor.sing.webserver.cipher.CipherManager;
import com.soltevo.midicore.MidiDevice;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local HTTPS server as FlutterMethodHandler.openMusicScore starts it (web root, lesson info,
 * callback, bindService) and MusicScoreActivity stops it, with Robolectric binding the real service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    /**
     * JUnit deletes the temporary web root and key files after each test.
     */
    @Rule public final TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer upstream = new MockWebServer();
    /**
     * A copy-on-write list lets callbacks add results from other threads while the test thread
     * reads and removes them.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private File root;
    private int port;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        // This property makes Robolectric bind the real LocalRemoteService; the failure test
        // clears it so its own fake binder is used instead.
        System.setProperty("robolectric.bindRealServices", "true");
        root = tmp.newFolder("web");
        write("lesson/score.json", "{\"notes\":[60,62]}");
        upstream.start();
        // Paths matching ^/api are sent to the upstream /v1 with the /api prefix removed, so
        // /api/user?id=3 arrives as /v1/user?id=3.
        write("proxy_config.json", "{\"^/api\":{\"target\":\"" + upstream.url("/v1") + "\",\"pathRewrite\":{\"^/api\":\"\"}}}");
        // The probe socket closes before the server binds, so the port is only likely, not
        // certain, to still be free.
        port = freePort();
        LocalWebsite.setWebServerRoot(root.getPath());
        AppCfg.setToken("tok-1");
        host = Robolectric.buildActivity(Activity.class).setup().get();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The keystore's entries seed the trust manager, so the client accepts the server's
        // certificate.
        keys.load(app.getAssets().open("cmkey"), "123456".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // The factory's first trust manager is cast to X509TrustManager because OkHttp needs it
        // alongside the socket factory.
        client = new OkHttpClient.Builder().sslSocketFactory(tls.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0]).build();
    }

    @After
    public void tearDown() throws IOException {
        LocalServiceManager.getInstance().unbind();
        // Closes the USB MIDI link that the app's start (MidiDeviceMgr.onAppCreate) opened on this run's context.
        MidiDevice.getInstance().closeUsbConnections();
        LocalWebsite.setWebServerRoot(null);
        // LocalWebsite and CipherManager are process-wide, so the root and cipher are reset to
        // keep one test's state out of the next.
        CipherManager.getInstance().refresh(null);
        upstream.shutdown();
        System.clearProperty("robolectric.bindRealServices");
    }

    private void write(String name, String text) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static int freePort() throws IOException {
        // Port 0 asks the OS for any free port on 127.0.0.1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper (where the binding and AndServer's callbacks arrive) until a result is in. */
    private String awaitResult() throws InterruptedException {
        // Waits up to 500 rounds of roughly 10 ms each. It returns "none" when nothing arrives, so
        // the assertion shows a plain mismatch; otherwise it removes the oldest result, so
        // successive calls read results in order.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.isEmpty() ? "none" : results.remove(0);
    }

    private void startAsFlutterDoes() throws Exception {
        LocalServiceManager manager = LocalServiceManager.getInstance();
        // lessonId is given as the number 7 but is later read from the status JSON as the string
        // "7".
        manager.setLessonInfo(new JSONObject("{\"lessonId\":7,\"scoreId\":9}"), "https://127.0.0.1:" + port + "/lesson/index.html");
        manager.setCallback(new LocalServiceManager.LocalServiceCallback() {
            @Override public void onSuccess() { results.add("success"); }
            @Override public void onError(String error) { results.add("error: " + error); }
        });
        manager.bindService(host, port);
        assertEquals("success", awaitResult());
    }

    private Response get(String path) throws IOException {
        return client.newCall(new Request.Builder().url("https://127.0.0.1:" + port + path).build()).execute();
    }

    /** A binder of the service itself, as LocalServiceManager joins it, with a listener of this test. */
    private ILocalService serviceBinder() throws RemoteException {
        Intent intent = new Intent(app, LocalRemoteService.class).putExtra("localServerPort", port).putExtra("utoken", "tok-1");
        // The service is built directly and its onBind binder is wrapped as ILocalService, so the
        // test calls it without going through LocalServiceManager.
        ILocalService service = ILocalService.Stub.asInterface(Robolectric.buildService(LocalRemoteService.class, intent).create().get().onBind(intent));
        service.registerListener(new IServiceListener.Stub() {
            @Override public void onSuccess() { results.add("success"); }
            // Listener errors are recorded as "error " plus the errno, for example "error -1".
            @Override public void onError(int errno, String message) { results.add("error " + errno); }
        });
        return service;
    }

    @Test
    public void startServesLessonFileAndStatus() throws Exception {
        startAsFlutterDoes();

        try (Response response = get("/lesson/score.json")) {
            assertEquals("{\"notes\":[60,62]}", response.body().string());
        }
        // The status JSON echoes the lesson id and full URL given to setLessonInfo.
        JSONObject status = LocalServiceManager.getInstance().buildStatusJson();
        assertEquals("7", status.getString("lesson_id"));
        assertEquals("https://127.0.0.1:" + port + "/lesson/index.html", status.getString("fullurl"));
    }

    @Test
    public void keySwitchServesDecryptedFile() throws Exception {
        String key = "lesson-key";
        // Two 32-character MD5 hex digests give 64 characters. Characters 5 to 20 become the
        // 16-byte AES key and characters 21 to 36 the 16-byte IV.
        String digests = md5(key + "-SALT_PLACEHOLDER") + md5("SALT_PLACEHOLDER-" + key);
        Cipher enc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digests.substring(5, 21).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(digests.substring(21, 37).getBytes(StandardCharsets.UTF_8)));
        Files.write(new File(root, "part.js").toPath(), enc.doFinal("var part = 1;".getBytes(StandardCharsets.UTF_8)));
        // Marks /part.js as encrypted, so the server decrypts it once updateCipherInfo has
        // supplied the key.
        write("encoded_config.json", "{\"/part.js\":1}");
        startAsFlutterDoes();

        assertTrue(LocalServiceManager.getInstance().updateCipherInfo("{\"key\":\"" + key + "\",\"em\":5}"));

        try (Response response = get("/part.js")) {
            assertEquals("var part = 1;", response.body().string());
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Masking with 0xff and formatting with %02x gives two lowercase hex digits per byte,
            // 32 characters for an MD5 digest.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @Test
    public void proxyForwardsToConfiguredTarget() throws Exception {
        upstream.enqueue(new MockResponse().setBody("{\"user\":3}"));
        startAsFlutterDoes();

        try (Response response = get("/api/user?id=3")) {
            assertEquals("{\"user\":3}", response.body().string());
        }
        RecordedRequest forwarded = upstream.takeRequest();
        assertEquals("/v1/user?id=3", forwarded.getPath());
        // The proxy adds the token set through AppCfg as a TOKEN header on the forwarded request.
        assertEquals("tok-1", forwarded.getHeader("TOKEN"));
    }

    @Test
    public void proxyPassesStatusAndEveryCookie() throws Exception {
        // Two Set-Cookie headers and a 401 must both come through the proxy as they are, not
        // merged or turned into success.
        upstream.enqueue(new MockResponse().setResponseCode(401)
                .addHeader("Set-Cookie", "a=1; Path=/").addHeader("Set-Cookie", "b=2; Path=/"));
        startAsFlutterDoes();

        try (Response response = get("/api/me")) {
            assertEquals(401, response.code());
            assertEquals(2, response.headers("Set-Cookie").size());
        }
    }

    @Test
    public void stopStopsTheServer() throws Exception {
        startAsFlutterDoes();

        LocalServiceManager.getInstance().unbind();

        // Tries up to 100 connections. Each connection that still succeeds pumps the looper and
        // waits 50 ms; the first refused connection ends the loop.
        boolean refused = false;
        for (int i = 0; i < 100 && !refused; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                Thread.sleep(50);
            } catch (IOException e) {
                refused = true;
            }
        }
        assertTrue(refused);
    }

    @Test
    public void failureInInitServiceReachesTheCallback() throws Exception {
        // With real binding off, bindService gets this binder, whose every transaction throws. The
        // exception's message reaches onError as "error: service gone".
        System.clearProperty("robolectric.bindRealServices");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalRemoteService.class), new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("service gone");
            }
        });
        LocalServiceManager.getInstance().setCallback(new LocalServiceManager.LocalServiceCallback() {
            @Override public void onSuccess() { results.add("success"); }
            @Override public void onError(String error) { results.add("error: " + error); }
        });

        LocalServiceManager.getInstance().bindService(host, port);

        assertEquals("error: service gone", awaitResult());
    }

    @Test
    public void badKeystoreFailsTheStart() throws Exception {
        // An empty file is not a valid keystore, so the start reports errno -1 to the listener.
        File badKey = tmp.newFile("bad.key");

        serviceBinder().startWebServer(root.getPath(), badKey.getPath());

        assertEquals("error -1", awaitResult());
    }

    @Test
    public void startAfterFailedStartReallyStarts() throws Exception {
        File key = tmp.newFile("cache.key");
        Files.copy(app.getAssets().open("cmkey"), key.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ILocalService service = serviceBinder();
        // Holding the port makes the first start fail. The socket closes after the assert, so a
        // second start on the same binder must then succeed and serve files.
        try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            service.startWebServer(root.getPath(), key.getPath());
            assertEquals("error -1", awaitResult());
        }

        service.startWebServer(root.getPath(), key.getPath());

        assertEquals("success", awaitResult());
        try (Response response = get("/lesson/score.json")) {
            assertTrue(response.isSuccessful());
        }
        // This binder was built directly rather than bound through LocalServiceManager, so
        // tearDown's unbind would not stop its server; it is stopped here.
        service.stop();
    }
}
