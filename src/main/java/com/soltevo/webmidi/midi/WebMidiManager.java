/*
 * Connects a web page's MIDI calls to a connected MIDI device and to a virtual sound player.
 * Outgoing messages arrive as JSON over a loopback WebSocket or through dispatchMessage, and
 * handleSendMessage either queues them on one of two MidiQueuePlayer threads with relative delays
 * or sends them straight to the device. Incoming device bytes are parsed, stamped and handed back
 * to the page as _callback_* JavaScript through the listener. The ready flag, elapsedTime, each
 * queue's last timestamp and the cached deviceInfo are shared between these paths. The expected
 * order is constructor, start(listener), a READY_EVENT to announce ports, then sends, and finally
 * stop().
 */
package com.soltevo.webmidi.midi;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.ixmebex.midi.internal.utils.AudioMidiParseUtils;
import com.soltevo.midi_utils.VirtualMidiSoundPlayer;
import com.soltevo.midicore.Constants;
import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.midicore.MidiEventListener;
import com.soltevo.webmidi.midi.queue.MidiEvent;
import com.soltevo.webmidi.midi.queue.MidiQueue;
import com.soltevo.webmidi.midi.queue.MidiQueuePlayer;

import driver.midi.connection.core.ConnectedDevice;
import driver.midi.connection.core.ConnectionEventListener;
import driver.midi.connection.core.MidiConnectionMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMidiManager {
    private final String TAG = "WebMidiManager";
    private static final String VIRTUAL_DEST_NAME = "XYZVirtualDest";
    private static final String OUTPUT_PORT_INDEX_KEY = "outputPortIndex";
    private static final int SERVER_PORT = 7788;
    private static final String MIDI_PATH = "/midi";
    /**
     * Used both as the reset value of elapsedTime and as the timestamp of every note queued by
     * playVirtualMidiDevice.
     */
    private static final long INITIAL_TIMESTAMP = 0;
    private static final String POLYFILL_ASSET_NAME = "WebMIDIAPIPolyfill.js";

    /**
     * IDs written into the connected device's source and destination entries; the virtual ports
     * use VIRTUAL_SOURCE_ID and VIRTUAL_DEST_ID instead.
     */
    private static final int SOURCE_ID_FIRST = 123456;
    private static final int SOURCE_ID_SECOND = 654321;
    /**
     * The page addresses ports by index: 0 is the virtual port and 1 the connected device, and
     * handleSendMessage routes by comparing against VIRTUAL_PORT_INDEX.
     */
    private static final int DEVICE_PORT_INDEX = 1;
    private static final int VIRTUAL_SOURCE_ID = 987654;
    private static final int VIRTUAL_DEST_ID = 456789;
    private static final int ZERO_STATE = 0;
    private static final int VIRTUAL_PORT_INDEX = 0;

    private Context context;
    private AsyncHttpServer server;

    /**
     * Running sum of the parser's delta timestamps, reported to the page as the message time;
     * reset on init, on connect and on a negative delta.
     */
    private long elapsedTime = 0;
    /**
     * Set by handleInit and cleared by stop; device MIDI is dropped while false.
     */
    private boolean ready = false;
    private List<WebSocket> sockets = new ArrayList<>();
    private String polyfillScript;
    /**
     * Gates both playVirtualMidiDevice and page sends to the virtual port.
     */
    private boolean virtualEnabled = true;
    private MidiQueuePlayer physicalPlayer = new MidiQueuePlayer(false);
    private MidiQueuePlayer virtualPlayer = new MidiQueuePlayer(true);

    private MidiDevice midiDevice;
    private WebMidiEventListener listener;

    /**
     * deviceClass <= 0 means the static info is not loaded yet; a disconnect sets it to -1 so the
     * next connect fetches it again.
     */
    private DeviceInfo.StaticInfo deviceInfo;

    /**
     * The server already runs after construction, so the call in start() does nothing unless
     * stop() cleared it; device listeners are only registered in start().
     */
    public WebMidiManager(Context context) {
        this.context = context;
        startServer();
        midiDevice = MidiDevice.getInstance();
        deviceInfo = new DeviceInfo.StaticInfo();
        Log.d(TAG, "init static device info");
    }

    public Object createJavascriptInterface() {
        return new WebMidiJsBridge(this);
    }

    public String geJavascriptInterfaceName() {
        return "Android";
    }

    public void enableVirtualMidiDevice(boolean enable) {
        virtualEnabled = enable;
    }

    /**
     * The polyfill is read once and cached; if the asset cannot be read the script is null and
     * evaluateScript ignores it.
     */
    public void injectWebMidiJs() {
        evaluateScript(loadPolyfillScript());
    }

    /**
     * A velocity above 0 builds a note-on and anything else a note-off, always on channel 0: note
     * 60 at velocity 100 gives {0x90, 60, 100}. The timestamp is 0, so a positive lastTimeStamp in
     * the virtual queue gives a negative diff, and enqueueMidi queues the note with no delay.
     */
    public void playVirtualMidiDevice(int note, int velocity) {
        if (!virtualEnabled) {
            return;
        }
        byte[] midi = new byte[3];
        if (velocity > 0) {
            midi[0] = (byte) 0x90;
        } else {
            midi[0] = (byte) 0x80;
        }
        midi[1] = (byte) note;
        midi[2] = (byte) velocity;
        byte status = midi[0];
        if ((status & 0x0F) > 1) {
            return;
        }
        enqueueMidi(virtualPlayer, midi, INITIAL_TIMESTAMP);
    }

    /**
     * Opens the sound player and subscribes to the MidiDevice singleton before the player threads
     * start; each player Runnable runs on its own thread until setQuit(true).
     */
    public void start(WebMidiEventListener listener) {
        setListener(listener);
        VirtualMidiSoundPlayer.getInstance().open(context);
        MidiDevice.getInstance().addConnectionListener(midiListener);
        MidiDevice.getInstance().addMidiEventListener(deviceStateListener);
        startServer();
        new Thread(physicalPlayer).start();
        new Thread(virtualPlayer).start();
    }

    private void setListener(WebMidiEventListener listener) {
        this.listener = listener;
    }

    /**
     * ready is cleared first so device input arriving during teardown is ignored; resetDevices
     * must run before clearListener because evaluateScript drops scripts once the listener is
     * null.
     */
    public void stop() {
        ready = false;
        physicalPlayer.setQuit(true);
        virtualPlayer.setQuit(true);
        if (server != null) {
            server.stop();
            server = null;
        }
        // Players told to quit don't run again: start() runs new ones.
        physicalPlayer = new MidiQueuePlayer(false);
        virtualPlayer = new MidiQueuePlayer(true);
        VirtualMidiSoundPlayer.getInstance().close();
        resetDevices();
        clearListener();
        MidiDevice.getInstance().removeConnectionListener(midiListener);
        MidiDevice.getInstance().removeMidiEventListener(deviceStateListener);
    }

    private void clearListener() {
        listener = null;
    }

    private void notifyNotReady() {
        String script = "_callback_onNotReady()";
        evaluateScript(script);
    }

    /**
     * The id and the compact JSON from JSONObject.toString are both passed as single-quoted string
     * arguments.
     */
    private void addSource(long sourceId, JSONObject deviceInfo) {
        String script = "_callback_addSource('" + sourceId + "','" + deviceInfo + "')";
        evaluateScript(script);
    }

    private void removeSource(int sourceId) {
        String script = "_callback_removeSource(" + sourceId + ")";
        evaluateScript(script);
    }

    /**
     * Only the virtual port 0 entries are removed here; the device port 1 entries are removed by
     * onDeviceDisconnected.
     */
    private void resetDevices() {
        removeDestination(VIRTUAL_PORT_INDEX);
        removeSource(VIRTUAL_PORT_INDEX);
    }

    private void notifyReady(JSONArray sources, JSONArray destinations) {
        String script = "_callback_onReady('" + sources + "','" + destinations + "')";
        evaluateScript(script);
    }

    /**
     * All five values travel as quoted strings; midiData is Base64 with NO_WRAP, so it has no
     * quotes or line breaks that would end the literal.
     */
    private void receiveMidiMessage(long portId, long timestamp, String midiData,
                                    int length, long receivedTime) {
        String script = "_callback_receiveMIDIMessage('" + portId + "','" + timestamp + "','" + midiData + "','" + length + "','" + receivedTime + "')";
        evaluateScript(script);
    }

    private void addDestination(long sourceId, JSONObject deviceInfo) {
        String script = "_callback_addDestination('" +
                sourceId + "','" + deviceInfo + "')";
        evaluateScript(script);
    }

    private void removeDestination(int sourceId) {
        String script = "_callback_removeDestination(" + sourceId + ")";
        evaluateScript(script);
    }

    /**
     * Scripts are silently discarded when there is no listener, that is before start() or after
     * stop().
     */
    private void evaluateScript(String script) {
        if (listener != null && script != null) {
            listener.evaluateJavascript(script);
        }
    }

    /**
     * ready and elapsedTime are set before parsing, so malformed JSON still leaves the page marked
     * ready but ends the method before any ports are announced.
     */
    private void handleInit(String buf) {
        elapsedTime = INITIAL_TIMESTAMP;
        ready = true;
        JSONObject params = null;
        JSONObject options = null;
        try {
            params = new JSONObject(buf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (params == null) {
            return;
        }
        try {
            options = params.getJSONObject("options");
            params.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (options != null) options.getBoolean("sysex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Virtual ports are announced through onReady first; device ports follow at once only if a
        // device is already connected, otherwise a later DEV_CONNECTED adds them.
        addVirtualDevices();
        if (MidiDevice.getInstance().getConnectState() == Constants.ConnectState.CONNECTED) {
            onDeviceConnected();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper; 50 ms later both queues are reset so the
     * next message on each starts with zero delay.
     */
    private void scheduleReady(String str) {
        new Handler().postDelayed(() -> resetQueueTimestamps(), 50);
    }

    private void resetQueueTimestamps() {
        // A last timestamp of -1 makes enqueueMidi take its first-message branch.
        physicalPlayer.getQueue().setLastTimeStamp(-1);
        virtualPlayer.getQueue().setLastTimeStamp(-1);
    }

    /**
     * Device bytes are dropped until handleInit has run and again after stop().
     */
    private void handleDeviceMidi(byte[] buffer) {
        if (!ready) {
            Log.w(
                    TAG,
                    "Received midi data from device, bug the web is not ready. ignore it!"
                            + "len[" + buffer.length + "]");
            return;
        }
        Log.w(TAG, "deviceMidiData[" + WebMidiUtils.bytesToHexString(buffer) + "]");
        WebMidiParser.parse(buffer, parserCallback);
    }

    /**
     * A missing field keeps its default of 0, so a message without outputPortIndex goes to the
     * virtual port. The MIDI bytes are taken from the raw buffer by WebMidiUtils, not from the
     * parsed object, and now is only used to log the delay.
     */
    private void handleSendMessage(String buf) {
        JSONObject json = null;
        try {
            json = new JSONObject(buf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }
        long timestamp = 0;
        long now = 0L;
        int outPutIndex = 0;
        try {
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            now = json.getLong("now");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            outPutIndex = json.getInt(OUTPUT_PORT_INDEX_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = WebMidiUtils.getMidiDataFromSendBuf(buf);
        if (data == null) {
            return;
        }
        Log.w("WebSocket",
                "timestamp[" + timestamp + "]delayed[" + (System.currentTimeMillis() - now) + "]"
                        + "sockets["
                        + sockets.size() + "]");
        Log.w(TAG, "outPutIndex: " + outPutIndex);
        // Virtual Midi output
        if (outPutIndex == VIRTUAL_PORT_INDEX) {
            Log.w(TAG, "send midi to virtual midi device!!![" + WebMidiUtils.bytesToHexString(data) + "]");
            if (!virtualEnabled) {
                return;
            }
            byte status = data[0];
            // only channels 0 and 1 go to the virtual device
            if ((status & 0x0F) > 1) {
                return;
            }
            // Only three-byte channel messages reach the virtual player; anything else is dropped.
            if (data.length != 3) {
                return;
            }
            // The note-on velocity byte is replaced in place by enlargeVirtualMidiVolume before
            // queuing.
            if ((status & 0xF0) == 0x90) { // Note ON
                data[2] = WebMidiUtils.enlargeVirtualMidiVolume(data[2]);
            }

            // Virtual sound plays only when no device is connected or the connected device class
            // is TOL, TAP or SND; in every other case the message is dropped.
            if (midiDevice.getConnectState() != Constants.ConnectState.CONNECTED
                    || getDeviceClass() == Constants.DeviceClass.TOL
                    || getDeviceClass() == Constants.DeviceClass.TAP
                    || getDeviceClass() == Constants.DeviceClass.SND) {
                enqueueMidi(virtualPlayer, data, timestamp);
            }
        } else { // Connected Midi device output
            Log.w(TAG, "send midi to midi device[" + WebMidiUtils.bytesToHexString(data) + "]");
            // Three-byte messages are timed through the physical queue, while other lengths skip
            // the queue and its delays and go straight to sendMidi.
            if (data.length == 3) {
                enqueueMidi(physicalPlayer, data, timestamp);
            } else {
                MidiDevice.getInstance().sendMidi(data);
            }
        }
    }

    /**
     * Each event stores its delay from the previous queued timestamp. With last 1000 and timestamp
     * 1250 the diff is 250; with timestamp 5000 the diff of 4000 exceeds 3000, so the event
     * restarts the timeline with delay 0, as does a negative diff or a reset queue (-1). play() is
     * called on every path.
     */
    private void enqueueMidi(MidiQueuePlayer player, byte[] data, long timestamp) {
        MidiQueue queue = player.getQueue();
        long diff;
        long lastTimestamp = queue.getLastTimeStamp();
        if (lastTimestamp >= 0) {
            diff = timestamp - lastTimestamp;
            if (diff > 3000 || diff < 0) {
                Log.w(TAG, player.getName() + "Ready init enQueue:" +
                        "[" + diff + "]" + "[" + WebMidiUtils.bytesToHexString(data) + "]" +
                        "timestamp[" + timestamp + "]" +
                        "lastTimeStamp[" + lastTimestamp + "]");
                enqueueFirst(player.getName(), queue, data, timestamp);
                player.play();
                return;
            }
            Log.w(TAG, player.getName() + "enQueue[" + diff + "]" +
                    "[" + WebMidiUtils.bytesToHexString(data) + "]" +
                    "timestamp[" + timestamp + "]" +
                    "lastTimeStamp[" + lastTimestamp + "]");
            queue.push(new MidiEvent(data, timestamp, diff));
            queue.setLastTimeStamp(timestamp);
        } else {
            enqueueFirst(player.getName(), queue, data, timestamp);
        }
        player.play();
    }

    /**
     * Delay 0 means play at once, and this timestamp becomes the reference for the next diff.
     */
    private void enqueueFirst(String playerName, MidiQueue queue, byte[] data, long timestamp) {
        Log.w(TAG, playerName + "init enQueue[" + 0 + "]" +
                "[" + WebMidiUtils.bytesToHexString(data) + "]" +
                "timestamp[" + timestamp + "]");
        queue.push(new MidiEvent(data, timestamp, 0));
        queue.setLastTimeStamp(timestamp);
    }

    /**
     * One source and one destination share the same name with distinct IDs; if either array cannot
     * be built, onReady is never sent.
     */
    private void addVirtualDevices() {
        JSONArray virtualSource = WebMidiUtils.createDeviceInfoArray(VIRTUAL_DEST_NAME,
                VIRTUAL_SOURCE_ID);
        JSONArray virtualDestination = WebMidiUtils.createDeviceInfoArray(VIRTUAL_DEST_NAME,
                VIRTUAL_DEST_ID);
        if (virtualSource == null || virtualDestination == null) {
            return;
        }
        Log.w(TAG, "addVirtualMidiDevice: " + "[" + virtualSource + "][" + virtualDestination + "]");
        notifyReady(virtualSource, virtualDestination);
    }

    /**
     * Reads the asset in 1024-byte chunks. bos.toString() decodes with the platform default
     * charset, and on IOException the earlier cached value (null) is returned.
     */
    private String loadPolyfillScript() {
        if (polyfillScript != null) {
            return polyfillScript;
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(POLYFILL_ASSET_NAME);
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            polyfillScript = bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return polyfillScript;
    }

    /**
     * The guard makes repeated calls harmless while a server exists; stop() sets it back to null
     * so start() can build a new one.
     */
    private void startServer() {
        if (server != null) {
            return;
        }
        server = new AsyncHttpServer();
        server.setErrorCallback(e -> Log.e("WebSocket", "An error occurred", e));
        // Only pages on this device reach the socket.
        AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), SERVER_PORT, server.getListenCallback());
        server.websocket(MIDI_PATH, (socket, request) -> {
            // The list is only read for a size in logging; sockets are removed in their close
            // callback.
            sockets.add(socket);
            socket.setClosedCallback(ex -> {
                if (ex != null) {
                    Log.e("WebSocket", "An error occurred", ex);
                }
                Log.e("WebSocket", "setClosedCallback!");
                sockets.remove(socket);
            });
            socket.setStringCallback(buf -> {
                Log.w("WebSocket", "onStringAvailable![" + System.currentTimeMillis() + "]" +
                                "[" + buf + "]");
                // Every string frame from a socket is treated as a send request, whatever its
                // content.
                dispatchMessage(WebMidiJsBridge.SEND_EVENT, buf);
            });
        });
    }

    /**
     * The three bridge event types map to init, send and queue reset; any other type is logged and
     * ignored.
     */
    protected void dispatchMessage(int type, String str) {
        switch (type) {
            case WebMidiJsBridge.READY_EVENT:
                handleInit(str);
                break;
            case WebMidiJsBridge.SEND_EVENT:
                handleSendMessage(str);
                break;
            case WebMidiJsBridge.CLEAR_EVENT:
                scheduleReady(str);
                break;
            default:
                Log.w(TAG, "WebMidiManager:" + type + " ignored!");
        }
    }

    /**
     * Only the three data callbacks act; attach and detach do nothing because port changes are
     * driven by deviceStateListener.
     */
    private ConnectionEventListener midiListener = new ConnectionEventListener() {
        @Override
        public void onAudioMidiData(MidiConnectionMgr connection, ConnectedDevice device, List<String> data) {
            // Audio MIDI goes through audioCallback with its own timestamps and does not pass the
            // ready check in handleDeviceMidi.
            AudioMidiParseUtils.parseAudioMidiEvent(data, audioCallback);
        }

        @Override
        public void onRawMidiData(MidiConnectionMgr connection, ConnectedDevice device, List<String> data) {
            if (device != null && data != null) {
                AudioMidiParseUtils.parseAudioRawMidiEvent(data, audioCallback);
            }
        }

        @Override
        public void onMidiData(MidiConnectionMgr connection, ConnectedDevice device, byte[] data) {
            if (device == null || data == null) {
                return;
            }
            Log.w(TAG, "onMidiData[" + device + "]data[" + data.length + "]"
                    + "[" + WebMidiUtils.bytesToHexString(data) + "]");
            handleDeviceMidi(data);
        }

        @Override
        public void onAttached(MidiConnectionMgr connection, ConnectedDevice device) {

        }

        @Override
        public void onDetached(MidiConnectionMgr connection, ConnectedDevice device) {

        }

    };
    /**
     * The timestamp is a delta added to elapsedTime: deltas 10 then 20 report 10 then 30. A
     * negative delta resets the sum to 0 and drops that message.
     */
    private WebMidiParser.DataListener parserCallback = new WebMidiParser.DataListener() {
        @Override
        public void onData(byte[] data, long timestamp) {
            if (timestamp < 0) {
                elapsedTime = 0;
                return;
            }
            elapsedTime += timestamp;
            Log.d(TAG, "NormalWebMidi[" + WebMidiUtils.bytesToHexString(data) + "]"
                    + "dt[" + elapsedTime + "]" + "timestamp[" + timestamp + "]");
            // A fixed 1000 is passed as the received time for parser output, whereas audioCallback
            // forwards the value it is given.
            receiveMidiMessage(DEVICE_PORT_INDEX, elapsedTime,
                    Base64.encodeToString(data, Base64.NO_WRAP), data.length, 1000);
        }
    };

    /**
     * Timestamps are forwarded as given rather than accumulated; negative ones drop the message.
     */
    private AudioMidiParseUtils.MidiDataListener audioCallback = new AudioMidiParseUtils.MidiDataListener() {

        @Override
        public void onData(byte[] midiData, long timestamp, long timestampReceived) {
            if (timestamp < 0) {
                return;
            }
            receiveMidiMessage(DEVICE_PORT_INDEX, timestamp,
                    Base64.encodeToString(midiData, Base64.NO_WRAP), midiData.length,
                    timestampReceived);
        }
    };

    /**
     * Only connect and disconnect events are handled; other event ids fall through the switch.
     */
    private MidiEventListener deviceStateListener = (eventId, data) -> {
        switch (eventId) {
            case Constants.Event.DEV_CONNECTED:
                onDeviceConnected();
                break;
            case Constants.Event.DEV_DISCONNECT:
                onDeviceDisconnected();
                break;
        }
    };

    /**
     * Clearing deviceClass forces the static info to be read again on the next connect or
     * getDeviceClass call.
     */
    private void onDeviceDisconnected() {
        Log.w(TAG, "deviceDisconnected:");
        // Reset the parser state
        WebMidiParser.resetStatus();
        deviceInfo.deviceClass = -1;
        removeSource(DEVICE_PORT_INDEX);
        removeDestination(DEVICE_PORT_INDEX);
    }

    /**
     * Removing the device ports before adding them means each call, whether from handleInit or
     * DEV_CONNECTED, sends a matching remove/add pair for port 1.
     */
    private void onDeviceConnected() {
        WebMidiParser.resetStatus();
        if (deviceInfo.deviceClass <= 0) {
            MidiDevice.getInstance().getDevStaticInfo(deviceInfo);
        }
        Log.w(TAG, "The Order DeviceName---->" + deviceInfo.deviceName);
        String deviceName = deviceInfo.deviceName;
        // One reported device name is replaced by a different display name before it is sent to
        // the page.
        if ("The One PianoSE".equals(deviceInfo.deviceName)) {
            deviceName = "The ONE Keyboard AIR";
        }
        JSONObject source = WebMidiUtils.createDeviceInfo(deviceName, SOURCE_ID_FIRST);
        JSONObject destination = WebMidiUtils.createDeviceInfo(deviceName, SOURCE_ID_SECOND);
        if (source == null || destination == null) {
            return;
        }
        Log.w(TAG, "deviceConnected: " + "[" + source + "][" + destination + "]");
        elapsedTime = 0;
        removeSource(DEVICE_PORT_INDEX);
        removeDestination(DEVICE_PORT_INDEX);
        addSource(DEVICE_PORT_INDEX, source);
        addDestination(DEVICE_PORT_INDEX, destination);
    }

    /**
     * Returns the cached class once it is above 0. Otherwise it loads the static info only for a
     * validated device and returns -1 when the device is missing, not validated or the load fails.
     */
    private int getDeviceClass() {
        if (midiDevice == null) {
            return -1;
        }
        if (MidiDevice.getInstance().isValidated()) {
            if (deviceInfo.deviceClass <= 0) {
                if (MidiDevice.getInstance().getDevStaticInfo(deviceInfo)) {
                    return deviceInfo.deviceClass;
                }
            } else {
                return deviceInfo.deviceClass;
            }
        }
        return -1;
    }
}
