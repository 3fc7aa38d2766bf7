/*
 * Robolectric tests that start a WebMidiManager whose script sink appends to a list, then feed it
 * bridge messages as the score page would. They check both directions: piano packets must become
 * callback scripts, and page send events must arrive in a BLE Device's sent list. Setup resets the
 * parser's shared status and links a BLE piano into MidiDevice before starting the manager, and
 * teardown stops the manager and disconnects. Sends arrive on another thread, so tests poll
 * piano.sent with short sleeps instead of asserting at once.
 */
package com.soltevo.webmidi.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.midicore.MidiDevice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.selronia.blemidi.BleMidiConnManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The score page's Web MIDI as MusicScoreActivity joins it, with a BLE piano linked into MidiDevice. */
@RunWith(RobolectricTestRunner.class)
public class WebMidiManagerTest {
    /**
     * A CopyOnWriteArrayList, because scripts can be added from threads other than the test's own.
     */
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private WebMidiManager manager;
    private BleMidiConnManager.Device piano;

    @Before
    public void startPage() {
        // Clears parser state left by an earlier test, so the first packet here is parsed from a
        // clean start.
        WebMidiParser.resetStatus();
        BleMidiConnManager ble = BleMidiConnManager.getInstance();
        MidiDevice.getInstance().addConnection(ble);
        ble.connect("00:11:22:33:44:66");
        piano = (BleMidiConnManager.Device) ble.getConnection(0);
        manager = new WebMidiManager(RuntimeEnvironment.getApplication());
        manager.start(scripts::add);
    }

    @After
    public void stopPage() {
        manager.stop();
        BleMidiConnManager.getInstance().disconnect();
    }

    @Test
    public void initWithoutOptionsStillAnnouncesTheVirtualDevice() {
        // The ready event carries no options field, yet the onReady callback must still be
        // emitted.
        manager.dispatchMessage(WebMidiJsBridge.READY_EVENT, "{\"url\":\"https://page.example/\"}");

        assertTrue(scripts.stream().anyMatch(s -> s.startsWith("_callback_onReady(")));
    }

    @Test
    public void pianoKeyReachesThePage() {
        manager.dispatchMessage(WebMidiJsBridge.READY_EVENT, "{\"url\":\"https://page.example/\",\"options\":{\"sysex\":true}}");

        piano.receive(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x90, 60, 100});

        assertTrue(scripts.contains("_callback_receiveMIDIMessage('1','0','kDxk','3','1000')"));
    }

    @Test
    public void pageNoteReachesThePiano() throws InterruptedException {
        // outputPortIndex 1 reaches the piano; data 144, 60, 100 is note-on, key 60, velocity 100,
        // which arrives as bytes 0x90 0x3C 0x64.
        manager.dispatchMessage(WebMidiJsBridge.SEND_EVENT, "{\"timestamp\":0,\"now\":0,\"outputPortIndex\":1,\"data\":[144,60,100]}");

        // Polls at most 100 times at 20 ms, about 2 s, and stops early once the first message
        // arrives.
        for (int i = 0; i < 100 && piano.sent.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(new byte[]{(byte) 0x90, 60, 100}, piano.sent.get(0));
    }

    /** When the piano has got n messages (waits up to 2 s). */
    private long sentAt(int n) throws InterruptedException {
        // The time returned is when polling stopped, up to 5 ms after the message arrived, and it
        // is returned even if n messages never came.
        for (int i = 0; i < 400 && piano.sent.size() < n; i++) {
            Thread.sleep(5);
        }
        return System.currentTimeMillis();
    }

    @Test
    public void pageNotesKeepTheirSpacing() throws InterruptedException {
        manager.dispatchMessage(WebMidiJsBridge.SEND_EVENT, "{\"timestamp\":0,\"now\":0,\"outputPortIndex\":1,\"data\":[144,60,100]}");
        // The second note is stamped 300 ms after the first, both with now 0; the test only needs
        // 200 ms between arrivals, leaving 100 ms of slack.
        manager.dispatchMessage(WebMidiJsBridge.SEND_EVENT, "{\"timestamp\":300,\"now\":0,\"outputPortIndex\":1,\"data\":[144,62,100]}");

        long first = sentAt(1);
        long second = sentAt(2);
        assertTrue(second - first >= 200);
    }

    @Test
    public void restartedPageStillReachesThePianoAndListens() throws Exception {
        // Stop and start on the same manager; after the restart both the send path and the local
        // listener on port 7788 must still work.
        manager.stop();
        manager.start(scripts::add);
        manager.dispatchMessage(WebMidiJsBridge.SEND_EVENT, "{\"timestamp\":0,\"now\":0,\"outputPortIndex\":1,\"data\":[144,60,100]}");

        sentAt(1);
        assertArrayEquals(new byte[]{(byte) 0x90, 60, 100}, piano.sent.get(0));
        // Sends a plain HTTP GET for /midi over loopback; any reply whose first line starts with
        // HTTP/1.1 passes, and the 2 s timeout stops a silent server from hanging the test.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 7788)) {
            socket.setSoTimeout(2000);
            socket.getOutputStream().write("GET /midi HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            assertTrue(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().startsWith("HTTP/1.1"));
        }
    }
}
