/*
 * Routes MIDI between one attached instrument and a native library, as a single shared instance.
 * Each connection manager handed to addConnection gets the inner deviceEventListener. That
 * listener keeps one currentDevice, tells native code when a device is attached or detached, and
 * forwards that device's incoming MIDI to onNativeReceiveMidiData. Before forwarding, it filters
 * or rewrites the bytes by device type (1002 BLE, 1001 USB). Outgoing commands go through
 * sendCommandWithArgs to performCommand, while sendMidi writes bytes straight to currentDevice.
 * midiEnabled gates both directions of plain MIDI, and onMidiEvent fans events out to registered
 * listeners under a lock.
 */
package com.soltevo.midicore;

import android.util.Log;

import com.ixmebex.midi.internal.utils.AudioMidiParseUtils;
import com.ixmebex.midi.internal.utils.BleMidiParseUtils;
import com.soltevo.midicore.internal.KshojUSBConnectionMgr;

import driver.midi.connection.core.ConnectedDevice;
import driver.midi.connection.core.ConnectionEventListener;
import driver.midi.connection.core.MidiConnectionMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MidiDevice {

    private static final String TAG = "MidiDeviceJava";

    static {
        // The static block comes before INSTANCE in the source, so the library is loaded before
        // the constructor runs and before any native method here can be called.
        System.loadLibrary("midicore"); // 当前使用的core名称
    }

    /**
     * Read at each onAudioMidiData or onRawMidiData call, so setting a new one takes effect from
     * the next batch; that path ignores currentDevice and midiEnabled.
     */
    private AudioMidiParseUtils.MidiDataListener audioMidiParseListener;

    public void setAudioMidiParseListener(AudioMidiParseUtils.MidiDataListener listener) {
        this.audioMidiParseListener = listener;
    }


    public void setAutoConnectListener(AutoConnectListener autoConnectListener) {
        this.autoConnectListener = autoConnectListener;
    }

    /**
     * Called on every attach before currentDevice changes, with the old device (null if none) and
     * the new one, even when the new device is then not adopted.
     */
    private AutoConnectListener autoConnectListener;

    public interface AutoConnectListener {
        void onDeviceChanged(ConnectedDevice oldDevice, ConnectedDevice newDevice);
    }

    /**
     * The only device whose onMidiData reaches native code and the target of sendMidi; null means
     * nothing attached, and getDeviceType then reports 1000.
     */
    private ConnectedDevice currentDevice = null;
    /**
     * Filled only by addConnection and emptied by release; every entry has deviceEventListener
     * registered on it.
     */
    private ArrayList<MidiConnectionMgr> connections = null;// 存放参与工作的数据通道（连接设备与应用程序的渠道），可以同时存在多个

    private static final MidiDevice INSTANCE = new MidiDevice();

    private MidiDevice() {
        connections = new ArrayList<MidiConnectionMgr>(3);
    }

    public static MidiDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Reports true when no device is current, so a missing device counts as validated.
     */
    private boolean isDevValidated() {
        return currentDevice == null || currentDevice.isValidated();
    }

    /**
     * Like isDevValidated, this is true with no device as well as for type 1002.
     */
    protected boolean isDevBLE() {
        return currentDevice == null || currentDevice.getType() == 1002;
    }


    /**
     * 功  能： 设备接入回调
     * 返回值： void
     */
    private native void onNativeAttached();

    /**
     * 功  能： 设备断开回调
     * 返回值： void
     */
    private native void onNativeDetached();

    /**
     * 功  能： 设备输入MIDI数据回调
     * 参  数： byte[] buffer, long timestamp
     * 返回值： void
     */
    private native void onNativeReceiveMidiData(byte[] buffer, long timestamp);


    private void logTag(String tag, String msg) {
    }

    // 设备连接事件监听器
    private ConnectionEventListener deviceEventListener = new ConnectionEventListener() {

        // Adopts the new device only if none is current. A current device of type 1003 is first
        // dropped with a native detach, so a 1003 device is always replaced by the next attach.
        // Any other current device keeps its place, and the newcomer is only reported to
        // autoConnectListener.
        @Override
        public void onAttached(MidiConnectionMgr connection, ConnectedDevice device) {
            if (autoConnectListener != null) {
                autoConnectListener.onDeviceChanged(currentDevice, device);
            }

            if (getDeviceType() == 1003) {
                currentDevice = null;
                onNativeDetached();
            }

            if (currentDevice == null) {
                currentDevice = device;
                // getDeviceType reads currentDevice, which was just set, so this tests the new
                // device's type and resets the BLE parser before native code hears of it.
                if (getDeviceType() == 1002) {
                    BleMidiParseUtils.resetStatus();
                }
                onNativeAttached();
            }
        }

        @Override
        public void onDetached(MidiConnectionMgr connection, ConnectedDevice device) {
            // Identity comparison: detaches from managers for devices that were never adopted are
            // ignored.
            if (currentDevice == device) {
                // The reset must come before currentDevice is cleared, because getDeviceType would
                // otherwise return 1000 and the BLE state would not be reset.
                if (getDeviceType() == 1002) {
                    BleMidiParseUtils.resetStatus();
                }
                currentDevice = null;
                onNativeDetached();
            }
        }

        // Order of filters: data from any device other than currentDevice is dropped, then
        // everything is dropped while midiEnabled is false, then handling splits by type.
        @Override
        public void onMidiData(MidiConnectionMgr connection, ConnectedDevice device, byte[] data) {
            if (currentDevice != device) {
                return;
            }

            if (!midiEnabled) {
                Log.d(TAG, "validCheck:drop all midi by invalidPiano cfg");
                return;
            }

            if (getDeviceType() == 1002) { // 是蓝牙
                // Packets of 5 or more bytes get the pitch check, but isValidPitch only rejects
                // exactly 5-byte ones, so longer packets pass it.
                if (data.length >= 5) {
                    Log.d(TAG, "BLEonMidiData:len:" + "[" + data.length + "]" + "data:[2:" + (data[2] & 0xFF) + "][3:" + data[3] + "][4:" + data[4] + "]");
                    if (!isValidPitch(data)) {
                        return;
                    }
                } else if (data.length >= 3) {
                    Log.d(TAG, "BLEonMidiData:len:" + data.length + "[0:" + (data[0] & 0xFF) + "][1:" + data[1] + "][4:" + data[2] + "]");
                } else {
                    Log.d(TAG, "BLEonMidiData:len:" + data.length);
                }

                // Only for 5-byte packets holding a note-off (byte 2) with velocity (byte 4) 0, as
                // in the USB branch below: 80 3C 00 becomes 90 3C 00, on the same channel. The
                // rewritten copy is parsed instead of the original, and the caller's array is left
                // unchanged.
                if (data.length == 5 && data[4] == 0 && (data[2] & 0xF0) == 0x80) {
                    // 状态字节改为 0x90 后再解析
                    byte[] modifiedData = new byte[5];
                    modifiedData[0] = data[0];
                    modifiedData[1] = data[1];
                    modifiedData[2] = (byte) (0x90 | (data[2] & 0x0F));
                    modifiedData[3] = data[3];
                    modifiedData[4] = data[4];
                    BleMidiParseUtils.parse(modifiedData, bleParseCallback);
                    return;
                }
                // Every other BLE packet goes to the parser unchanged; the parser hands each
                // message it extracts to bleParseCallback.
                BleMidiParseUtils.parse(data, bleParseCallback);

            } else if (getDeviceType() == 1001) {
                // USB data is not pitch-filtered; apart from the note-off rewrite below, it
                // reaches native code as received, with timestamp 0.
                if (data.length >= 5) {
                    Log.d(TAG, "USBonMidiData:[0:" + data[2] + "][1:" + data[3] + "][4:" + data[4] + "]");
                } else if (data.length >= 3) {
                    Log.d(TAG, "USBonMidiData:len:" + data.length + "[0:" + (data[0] & 0xFF) + "][1:" + data[1] + "][4:" + data[2] + "]");
                } else {
                    Log.d(TAG, "BLEonMidiData:len:" + data.length);
                }

                // Only for 3-byte note-offs with byte 2 (velocity) equal to 0. Byte 0 becomes a
                // note-on of the same channel and bytes 1 and 2 are copied. Example: 80 3C 00
                // becomes 90 3C 00.
                if (data.length == 3 && data[2] == 0 && (data[0] & 0xF0) == 0x80) {
                    // 力度为 0 的消息改为 90-xv-t 格式
                    byte[] modifiedData = new byte[3];
                    modifiedData[0] = (byte) (0x90 | (data[0] & 0x0F));
                    modifiedData[1] = data[1];
                    modifiedData[2] = data[2];
                    onNativeReceiveMidiData(modifiedData, 0);
                } else {
                    onNativeReceiveMidiData(data, 0);
                }
            } else {
                // Any other type, such as 1003, is forwarded raw with no logging or rewriting.
                onNativeReceiveMidiData(data, 0);
            }
        }

        // Keeps pitches 21 to 108 inclusive in byte 3 of a 5-byte packet, so 20 is dropped and 108
        // kept. Bytes are signed, so 128 to 255 read as negative and also fail. Any other length
        // returns true.
        boolean isValidPitch(byte[] data) {
            if (data.length == 5 && (data[3] < 21 || data[3] > 108)) {
                Log.d(TAG, "BLEonMidiData:drop this data for invalid data3 pitch ");
                return false;
            }
            return true;
        }


        // Unlike onMidiData, this does not check the device or midiEnabled; it parses whatever
        // list arrives.
        @Override
        public void onAudioMidiData(MidiConnectionMgr connection, ConnectedDevice device, List<String> data) {
            AudioMidiParseUtils.parseAudioMidiEvent(data, audioMidiParseListener);
        }

        @Override
        public void onRawMidiData(MidiConnectionMgr connection, ConnectedDevice device, List<String> data) {
            AudioMidiParseUtils.parseAudioRawMidiEvent(data, audioMidiParseListener);
        }
    };

    /**
     * Receives each message the BLE parser extracts and passes it to native code with timestamp 0,
     * like the USB path.
     */
    private final BleMidiParseUtils.MidiDataCallback bleParseCallback = new BleMidiParseUtils.MidiDataCallback() {
        @Override
        public void onMidiData(byte[] data) {
            onNativeReceiveMidiData(data, 0);
        }
    };

    public native int getDevMinPitch();

    /**
     * Guards listeners: held by add, remove and the whole of onMidiEvent's loop.
     */
    private Lock listenersLock = new ReentrantLock();
    /**
     * A HashSet, so adding the same listener twice keeps one entry and the call order is
     * unspecified.
     */
    private Set<MidiEventListener> listeners = new HashSet<MidiEventListener>();

    public native boolean getDevEffectInfo(DeviceInfo.EffectInfo effectInfo);

    public native boolean getDevTemposInfo(DeviceInfo.TemposInfo temposInfo);


    public native void setValidPianoDevices(String devices);

    public native boolean getTwoPianoState();

    public native void sendRawMidi(int[] buffer);

    /**
     * Holds the lock for the whole dispatch, so other threads calling add or remove wait until
     * every listener has returned. A listener must not add or remove listeners from inside its
     * callback: the ReentrantLock lets the same thread in, and changing the HashSet during the
     * iteration throws ConcurrentModificationException.
     */
    private void onMidiEvent(int event, int[] buffer) {
        listenersLock.lock();

        try {
            Log.d(TAG, "onMidiEvent: " + listeners.size());
            for (MidiEventListener listener : listeners) {
                listener.onMidiEvent(event, buffer);
            }
        } finally {
            listenersLock.unlock();
        }
    }

    public native int getClassicalType();

    public native boolean hasSpeaker();

    public native boolean getDevSustainInfo(DeviceInfo.SustainInfo sustainInfo);

    public native boolean getDevKeyboardInfo(DeviceInfo.KeyboardInfo keyboardInfo);

    public native boolean getDevFeatureInfo(DeviceInfo.FeatureInfo featureInfo);

    public native int getConnectState();

    public native int getSensibilityMode();

    public native boolean isPause();

    public native boolean isValidPianoDeviceConntected();

    public native boolean getDevStaticInfo(DeviceInfo.StaticInfo staticInfo);


    public native boolean getAdjustState();

    public native boolean isAdjustType();

    public native boolean getDevVolumeInfo(DeviceInfo.DeviceVolumeInfo deviceInfo);


    /**
     * When false, onMidiData drops device MIDI and sendMidi sends nothing. Commands through
     * performCommand and sendRawMidi are not gated.
     */
    private boolean midiEnabled = true;

    public native int getDevAutoShutdownTimeType();

    public native boolean isValidated();

    /**
     * Like the wrappers below, this passes a Constants.Command code and its int arguments through
     * sendCommandWithArgs; booleans are sent as 1 or 0.
     */
    public void connect() {
        sendCommandWithArgs(Constants.Command.CONNECT);
    }

    public void disconnect() {
        sendCommandWithArgs(Constants.Command.DISCONNECT);
    }

    public void queryDevStaticInfo() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_STATIC_INFO);
    }

    public void queryDevMinPitch() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_MIN_PITCH);
    }

    public void queryDevFeatureInfo() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_FEATURE_INFO);
    }

    public void queryDevKeyboardInfo() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_KEYBOARD_INFO);
    }

    public void queryDevAutoShutdownTime() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_AUTO_SHUTDOWN_TIME);
    }

    public void queryDevEffectInfo() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_EFFECT_INFO);
    }

    public void queryDevTemposInfo() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_TEMPOS_INFO);
    }

    /**
     * Both arguments are cut to a signed byte by sendCommandWithArgs, so a color above 255 loses
     * its high bits.
     */
    public void turnOnLight(int pitch, int color) {
        sendCommandWithArgs(Constants.Command.TURN_ON_LIGHT, pitch, color);
    }

    public void turnOffLight(int pitch) {
        sendCommandWithArgs(Constants.Command.TURN_OFF_LIGHT, pitch);
    }

    public void turnOnAllLights(int color) {
        sendCommandWithArgs(Constants.Command.TURN_ON_ALL_LIGHTS, color);
    }

    public void turnOffAllLights(boolean up) {
        sendCommandWithArgs(Constants.Command.TURN_OFF_ALL_LIGHTS, up ? 1 : 0);
    }

    public void pressKey(int pitch, int velocity, int v3) {
        sendCommandWithArgs(Constants.Command.PRESS_KEY, pitch, velocity, v3);
    }

    public void releaseKey(int pitch, int v2) {
        sendCommandWithArgs(Constants.Command.RELEASE_KEY, pitch, v2);
    }

    public void setPedalOn(int v1) {
        sendCommandWithArgs(Constants.Command.SET_PEDAL_ON, v1);
    }

    public void setPedalOff(int v1) {
        sendCommandWithArgs(Constants.Command.SET_PEDAL_OFF, v1);
    }

    public void setToneVolume(int tone, int volume) {
        sendCommandWithArgs(Constants.Command.SET_TONE_VOLUME, tone, volume);
    }

    public void setToneSwitch(int tone, boolean on) {
        sendCommandWithArgs(Constants.Command.SET_TONE_SWITCH, tone, on ? 1 : 0);
    }

    public void setSeparator(int note) {
        sendCommandWithArgs(Constants.Command.SET_SEPARATOR, note);
    }

    public void setGlobalEffect(boolean enable) {
        sendCommandWithArgs(Constants.Command.SET_GLOBAL_EFFECT, enable ? 1 : 0);
    }

    public void setPowerResponse(boolean enable) {
        sendCommandWithArgs(Constants.Command.SET_POWER_RESPONSE, enable ? 1 : 0);
    }

    public void setPowerValue(int value) {
        sendCommandWithArgs(Constants.Command.SET_POWER_VALUE, value);
    }

    public void setReverbDepth(int depth) {
        sendCommandWithArgs(Constants.Command.SET_REVERB_DEPTH, depth);
    }

    public void setChorusDepth(int depth) {
        sendCommandWithArgs(Constants.Command.SET_CHORUS_DEPTH, depth);
    }

    /**
     * Negative shifts survive the byte cast: -2 is sent as -2.
     */
    public void setMovePitch(int semitones) {
        sendCommandWithArgs(Constants.Command.SET_MOVE_PITCH, semitones);
    }

    public void setToneSelect(int layer, int bankMsb, int bankLsb, int program) {
        sendCommandWithArgs(Constants.Command.SET_TONE_SELECT, layer, bankMsb, bankLsb, program);
    }

    public void switchPianoSound(boolean mute) {
        sendCommandWithArgs(Constants.Command.SWITCH_PIANO_SOUND, mute ? 1 : 0);
    }

    public void setAutoShutdownTime(int type) {
        sendCommandWithArgs(Constants.Command.SET_AUTO_SHUTDOWN_TIME, type);
    }

    public void setPowerCurve(int type) {
        sendCommandWithArgs(Constants.Command.SET_POWER_CURVE, type);
    }

    public void setReverbType(int type) {
        sendCommandWithArgs(Constants.Command.SET_REVERB_TYPE, type);
    }

    public void setChorusType(int type) {
        sendCommandWithArgs(Constants.Command.SET_CHORUS_TYPE, type);
    }

    public void pause(boolean pause) {
        sendCommandWithArgs(Constants.Command.PAUSE, pause ? 1 : 0);
    }

    public void resetTone() {
        sendCommandWithArgs(Constants.Command.RESET_TONE);
    }

    public void turnOffAllSound() {
        sendCommandWithArgs(Constants.Command.TURN_OFF_ALL_SOUND);
    }

    public void turnOffAllControllers() {
        sendCommandWithArgs(Constants.Command.TURN_OFF_ALL_CONTROLLERS);
    }

    public void setMidiVolume(int volume) {
        sendCommandWithArgs(Constants.Command.SET_MIDI_VOLUME, volume);
    }

    public void turnOnAllCachedLights() {
        sendCommandWithArgs(Constants.Command.TURN_ON_ALL_CACHED_LIGHTS);
    }

    public void queryDevVolumeInfo() {
        sendCommandWithArgs(Constants.Command.QUERY_DEV_VOLUME_INFO);
    }

    public void setMicInVolume(int volume) {
        sendCommandWithArgs(Constants.Command.SET_MIC_IN_VOLUME, volume);
    }

    public void saveThresholdValue() {
        sendCommandWithArgs(Constants.Command.SAVE_THRESHOLD_VALUE);
    }

    /**
     * Sends mode.value; a null mode throws NullPointerException here.
     */
    public void setSensibilityMode(Constants.SensibilityMode mode) {
        sendCommandWithArgs(Constants.Command.SET_SENSIBILITY_MODE, mode.value);
    }

    public void querySensibilityMode() {
        sendCommandWithArgs(Constants.Command.QUERY_SENSIBILITY_MODE);
    }

    public void startAdjustLite() {
        sendCommandWithArgs(Constants.Command.START_ADJUST_LITE);
    }

    public void cancelAdjustLite() {
        sendCommandWithArgs(Constants.Command.CANCEL_ADJUST_LITE);
    }

    public void queryAdjustState() {
        sendCommandWithArgs(Constants.Command.QUERY_ADJUST_STATE);
    }

    public void resetAdjustState() {
        sendCommandWithArgs(Constants.Command.RESET_ADJUST_STATE);
    }

    public void setMicEffectType(int type) {
        sendCommandWithArgs(Constants.Command.SET_MIC_EFFECT_TYPE, type);
    }

    public void queryClassicalType() {
        sendCommandWithArgs(Constants.Command.QUERY_CLASSICAL_TYPE);
    }

    public void setClassicalType(int type) {
        sendCommandWithArgs(Constants.Command.SET_CLASSICAL_TYPE, type);
    }

    public void setToneDspEffect(int dspType, int type) {
        sendCommandWithArgs(Constants.Command.SET_TONE_DSP_EFFECT, dspType, type);
    }

    public void queryTwoPianosState() {
        sendCommandWithArgs(Constants.Command.QUERY_TWO_PIANOS_STATE);
    }

    public void setTwoPianosState(int state) {
        sendCommandWithArgs(Constants.Command.SET_TWO_PIANOS_STATE, state);
    }

    public void setToneBrightness(int level) {
        sendCommandWithArgs(Constants.Command.SET_TONE_BRIGHTNESS, level);
    }

    public void setEq(int type) {
        sendCommandWithArgs(Constants.Command.SET_EQ, type);
    }

    public void queryPanelSustain() {
        sendCommandWithArgs(Constants.Command.QUERY_PANEL_SUSTAIN);
    }

    public void setPanelSustain(boolean on) {
        sendCommandWithArgs(Constants.Command.SET_PANEL_SUSTAIN, on ? 1 : 0);
    }

    // region send command

    private void sendCommandWithArgs(int command, int... args) {
        // Each argument is cast to byte and widened back, keeping only its low 8 bits as a signed
        // value: 200 becomes -56, 256 becomes 0 and -1 stays -1. No arguments give an empty array.
        int[] buffer = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            buffer[i] = (byte) args[i];
        }
        performCommand(command, buffer);
    }

    private native void performCommand(int command, int[] args);

    /**
     * Bypasses native code and writes to the device directly; nothing is sent while midiEnabled is
     * false or no device is current, and the caller is not told.
     */
    public void sendMidi(byte[] data) {
        Log.d(TAG, "sendMidi: " + data.length + "\uff0c " + currentDevice);
        if (!midiEnabled) {
            return;
        }
        // Read once into a local, so a detach on another thread between the null check and sendMsg
        // cannot leave a null to call.
        ConnectedDevice device = currentDevice;
        if (device != null) {
            device.sendMsg(data);
        }
    }

    /**
     * Copies the varargs into a new array before delegating to sendMidi.
     */
    public void sendMidiBytes(byte... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = bytes[i];
        }
        sendMidi(data);
    }

    public void sendRawMidiString(String str) {
        // Comma-separated decimal values. The check only catches input that splits to nothing,
        // such as ",", because split drops trailing empty strings. An empty string yields one
        // empty element, which parseInt rejects with NumberFormatException, as it does spaced
        // input like "144, 60".
        String[] strArray = str.split(",");
        if (strArray == null || strArray.length <= 0) {
            return;
        }
        int[] res = new int[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            // Each value is cut to a signed byte, so "144,60,100" is sent as -112, 60, 100.
            res[i] = (byte) Integer.parseInt(strArray[i]);

        }

        Log.d(TAG, "SEND_RAW_MIDI_JAVA_ByString:" + str);
        sendRawMidi(res);

    }

    // endregion

    // region add/remove connection
    public void addConnectionListener(ConnectionEventListener listener) {
        // Reaches only managers already added; connections added later do not get this listener.
        for (MidiConnectionMgr connection : connections) {
            connection.addMidiEventListener(listener);
        }
    }

    public void removeConnectionListener(ConnectionEventListener listener) {
        for (MidiConnectionMgr connection : connections) {
            connection.removeMidiEventListener(listener);
        }
    }

    public void addMidiEventListener(MidiEventListener listener) {
        Log.w("MidiDevice", "addMidiEventListener: " + listener);
        listenersLock.lock();

        try {
            // A null listener is ignored.
            if (listener != null) {
                listeners.add(listener);
            }
        } finally {
            listenersLock.unlock();
        }
    }

    public void removeMidiEventListener(MidiEventListener listener) {
        Log.w("MidiDevice", "removeMidiEventListener: " + listener);
        listenersLock.lock();
        try {
            listeners.remove(listener);
        } finally {
            listenersLock.unlock();
        }
    }

    /**
     * The listener is registered before open(), so any event the manager raises while opening
     * already reaches deviceEventListener; a null manager is ignored.
     */
    public void addConnection(MidiConnectionMgr connection) {
        if (connection == null) {
            return;
        }
        connection.addMidiEventListener(deviceEventListener);
        connection.open();
        connections.add(connection);
    }

    public void setMidiEnabled(boolean enabled) {
        midiEnabled = enabled;
    }

    /**
     * Closes and drops every connection; deviceEventListener stays, so connections added
     * afterwards (the app opened again in the same process) still reach this device.
     */
    public void release() {
        // Each manager is closed before the listener is removed, so a detach it raises while
        // closing still reaches deviceEventListener.
        for (MidiConnectionMgr connection : connections) {
            connection.close();
            connection.removeMidiEventListener(deviceEventListener);
        }

        connections.clear();
        // Cleared directly: unless a manager raised a detach while closing, native code gets no
        // onNativeDetached and the BLE parser is not reset here.
        currentDevice = null;
    }


    public void suspendConnections() {
        // Applies to every manager and leaves currentDevice and the listeners as they are.
        for (MidiConnectionMgr connection : connections) {
            connection.suspend();
        }
    }

    public void resumeConnections() {
        for (MidiConnectionMgr connection : connections) {
            connection.resume();
        }
    }

    public void openUsbConnections() {
        if (connections == null) return;
        for (MidiConnectionMgr connection : connections) {
            // Only KshojUSBConnectionMgr instances are opened; other managers are untouched, and
            // open() is called again on USB managers that addConnection already opened.
            if (connection instanceof KshojUSBConnectionMgr) { // 只操作 USB 连接
                connection.open();
            }
        }
    }

    public void closeUsbConnections() {
        if (connections == null) return;
        for (MidiConnectionMgr connection : connections) {
            if (connection instanceof KshojUSBConnectionMgr) {
                connection.close();
            }
        }
    }

    /**
     * Returns 1000 with no device. onAttached and onMidiData compare this against 1001, 1002 and
     * 1003.
     */
    public int getDeviceType() {
        if (currentDevice != null) {
            return currentDevice.getType();
        }
        return 1000;
    }

    // endregion

    public void setValidPianoDevicesJava(String devices) {
        // getInstance() returns this same object, so this just logs and calls the native setter.
        Log.d(TAG, "validCheck:setValidPianoDevicesJava:" + devices);
        getInstance().setValidPianoDevices(devices);
    }

    // 返回设备id 是否在有效设备列表中
    public boolean isDeviceInValidList(int devID, String validDevices)
    {
        // The id is written as lowercase hex and wrapped in commas, so the list must start and end
        // with a comma. For example, 0x1A2B gives ",1a2b,", which matches ",1a2b,ff01," but not
        // "1a2b,ff01". A null list throws NullPointerException.
        String findStr = String.format(",%s,", Integer.toHexString(devID));
        Log.d(TAG, "validCheck:isValidPianoDeviceConnectJava:findStr:" + findStr);
        Log.d(TAG, "validCheck:isValidPianoDeviceConnectJava:validDevices:" + validDevices);
        boolean flag = validDevices.contains(findStr);
        Log.d(TAG, "validCheck:isValidPianoDeviceConnectJava:flag:" + flag);
        return flag;
    }

    /**
     * Plain int constants 0 to 2; setSensibilityMode takes Constants.SensibilityMode and sends its
     * value field, not these.
     */
    public interface SensibilityMode {
        int LOW = 0;
        int STANDARD = 1;
        int HIGH = 2;
    }


}
