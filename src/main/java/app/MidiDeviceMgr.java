/*
 * Acts as a static facade over the MidiDevice singleton and ties the app lifecycle to the
 * connected piano. onAppCreate registers the USB and BLE connections, the listeners, the Handler
 * and both runnables, and the background, foreground and terminate methods use them afterwards, so
 * it must run first or taskHandler is null. Device events enter through midiEventListener, which
 * handles connect and disconnect, the 5 s reconnect-timeout dialog and the follow-up queries.
 * Shared state includes the cached deviceStaticInfo, the toast flag and the suspend flag. Connect
 * results reach other code as broadcasts and EventBus posts.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.ixmebex.midi.internal.utils.AudioMidiParseUtils;
import com.zenverio.smartpiano.timbresettings.MidiMessenger;
import com.zenverio.smartpiano.timbresettings.PianoInfoMgr;
import com.soltevo.midicore.Constants;
import com.soltevo.midicore.DeviceInfo;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.midicore.MidiEventListener;
import com.soltevo.midicore.internal.KshojUSBConnectionMgr;
import com.pelnonor.sing.R;
import com.pelnonor.sing.ble.BleDeviceMgr;
import com.pelnonor.sing.sharedpref.SharePreHelper;
import com.pelnonor.sing.utils.Toaster;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.selronia.blemidi.BleMidiConnManager;

import org.cocos2dx.javascript.AppCfg;
import org.cocos2dx.javascript.JSBridgeManager;
import org.greenrobot.eventbus.EventBus;

public class MidiDeviceMgr {

    private final static String TAG = "MidiDeviceMgr";

    private static final String BC_PREFIX = "app.MidiDeviceMgr";
    /**
     * BC_PREFIX has no trailing dot, so the action string is "app.MidiDeviceMgrconnected", and
     * receivers must match that exact text.
     */
    public static final String BC_DEVICE_CONNECTED = BC_PREFIX + "connected";
    public static final String BC_DEVICE_DISCONNECTED = BC_PREFIX + "disconnected";


    /**
     * Delay in milliseconds between entering the background and suspending the connections.
     */
    private final static int DEVICE_SUSPEND_MONITOR_TIME = 3000;
    /**
     * Created in onAppCreate and set to null in onAppTerminate. A Handler built with no Looper
     * argument binds to the Looper of the thread that creates it.
     */
    private static Handler taskHandler = null;
    // 连接设备超时的对话框
    private static AlertDialog reconnectDialog = null;
    private static Runnable reconnectRunnable = null;
    // 后台休眠设备的Runnable
    private static Runnable deviceSuspendRunnable = null;
    // 是否需要休眠设备
    private static boolean needSuspendDevice = false;
    // 判断设备连接提示是否已经弹出
    private static boolean isToastStatus = false;

    /**
     * Single cache that getDevStaticInfo fills in place; a deviceClass of 0 is treated as "not
     * read yet".
     */
    private static final DeviceInfo.StaticInfo deviceStaticInfo = new DeviceInfo.StaticInfo();

    /**
     * When false, PRESS_KEY events are only logged and are not forwarded to BleDeviceMgr.
     */
    private static boolean listenKeyPress = false;
    public static void setListenKeyPressed(boolean listen) {
        listenKeyPress = listen;
    }

    /**
     * 程序启动初始化
     */
    public static void onAppCreate(Context context) {
        Log.d(TAG, "onAppCreate");

        MidiDevice.getInstance().addConnection(new KshojUSBConnectionMgr(context));
        MidiDevice.getInstance().addConnection(BleMidiConnManager.getInstance());

        MidiDevice.getInstance().setAudioMidiParseListener(audioMidiParseListener);

        MidiDevice.getInstance().setAutoConnectListener((oldDevice, newDevice) -> {
            if (oldDevice != null) {
                oldDevice.getType();
            }
        });

        MidiDevice.getInstance().addMidiEventListener(midiEventListener);
        // Unpauses at start-up; deviceSuspend is the place that passes true.
        MidiDevice.getInstance().pause(false);

        taskHandler = new Handler();
        initDeviceSuspendTask();
        initReconnectDialogContext();
    }

    /**
     * 程序切到后台
     */
    public static void onAppEnterBackground() {
        Log.d(TAG, "onAppEnterBackground");
        MidiDevice.getInstance().turnOffAllLights(false);
        startDeviceSuspendTask();
    }

    /**
     * 程序切到前台
     */
    public static void onAppEnterForeground() {
        Log.d(TAG, "onAppEnterForeground");
        stopDeviceSuspendTask();
        MidiDevice.getInstance().resumeConnections();
        MidiDevice.getInstance().pause(false);
    }

    /**
     * 程序退出
     */
    public static void onAppTerminate() {
        Log.d(TAG, "onAppTerminate");

        destroyDeviceSuspendTask();
        destroyReconnectDialogContext();
        taskHandler = null;
        // 程序停止的时候也要释放设备
        MidiDevice.getInstance().setAutoConnectListener(null);
        MidiDevice.getInstance().removeMidiEventListener(midiEventListener);
        MidiDevice.getInstance().release();
    }

    // 执行休眠设备指令
    private static void deviceSuspend() {
        // The flag is checked again when the runnable runs, so a foreground switch that cleared it
        // also blocks the suspend.
        if (canSuspendDevice()) {
            MidiDevice.getInstance().suspendConnections();
            MidiDevice.getInstance().pause(true);
        }
    }

    // 获取是否存在扬声器
    public static boolean hasSpeaker() {
        return MidiDevice.getInstance().hasSpeaker();
    }

    // 检测能否休眠设备
    private static boolean canSuspendDevice() {
        return needSuspendDevice;
    }

    // 检查查询设备静态信息的结果
    public static void checkQueryDeviceInfoResult() {
        // Nothing is queried unless static info was read; TOP3-class devices get two extra
        // queries.
        if (MidiDevice.getInstance().getDevStaticInfo(deviceStaticInfo)) {
            PianoInfoMgr.parsePianoInfo(deviceStaticInfo);
            MidiDevice.getInstance().queryDevKeyboardInfo();
            Log.d(TAG, "queryPanelSustainStatus");
            MidiDevice.getInstance().queryPanelSustain();
            if (deviceStaticInfo.deviceClass == DEVICE_CLASS_TOP3) {
                MidiDevice.getInstance().queryTwoPianosState();
                MidiDevice.getInstance().queryClassicalType();
            }
        }
    }

    // 检查查询设备关机时间的结果
    private static void checkQueryShutdownTimeResult() {
        MidiDevice.getInstance().queryDevAutoShutdownTime();
    }

    // 获取设备自动关机时间类型
    public static int getShutdownTimeInfo() {
        int type = MidiDevice.getInstance().getDevAutoShutdownTimeType();
        // 关闭类型越界
        if (type > 2) {
            type = 0;
        }
        return type;
    }

    // 启动设备休眠
    private static void startDeviceSuspendTask() {
        // Callbacks are removed before posting, so repeated background entries restart the 3 s
        // timer instead of queuing several suspends.
        setSuspendDevice(true);
        taskHandler.removeCallbacks(deviceSuspendRunnable);
        taskHandler.postDelayed(deviceSuspendRunnable, DEVICE_SUSPEND_MONITOR_TIME);
    }

    // 停止设备休眠
    private static void stopDeviceSuspendTask() {
        setSuspendDevice(false);
        taskHandler.removeCallbacks(deviceSuspendRunnable);
    }

    // 销毁设备休眠Task
    private static void destroyDeviceSuspendTask() {
        stopDeviceSuspendTask();
    }

    // 初始化设备休眠Task
    private static void initDeviceSuspendTask() {
        setSuspendDevice(false);
        deviceSuspendRunnable = () -> deviceSuspend();
    }

    private static void setSuspendDevice(boolean suspend) {
        needSuspendDevice = suspend;
    }

    // 启动重连设备超时提示
    private static void startReconnectDialogDelayTask() {
        // Any visible dialog is hidden and the 5 s timer restarts; if neither DEV_CONNECTED nor
        // DEV_DISCONNECT arrives first, showReconnectDialog runs.
        hideReconnectDialog();
        taskHandler.removeCallbacks(reconnectRunnable);
        taskHandler.postDelayed(reconnectRunnable, 5 * 1000);
    }

    // 结束重连设备超时提示
    private static void stopReconnectDialogDelayTask(boolean success) {
        taskHandler.removeCallbacks(reconnectRunnable);
        // A connection that succeeded but failed validation shows the dialog at once, without
        // waiting for the timer.
        if (success) {
            // 判断当前重连的设备是否是合法设备
            if (MidiDevice.getInstance().isValidated()) {
                hideReconnectDialog();
            } else {
                showReconnectDialog();
            }
        } else {
            hideReconnectDialog();
        }
    }

    // 销毁重连设备超时提示任务
    private static void destroyReconnectDialogContext() {
        taskHandler.removeCallbacks(reconnectRunnable);
    }

    // 初始化重连设备超时提示任务
    private static void initReconnectDialogContext() {
        reconnectRunnable = () -> showReconnectDialog();
    }

    // 隐藏设备重连失败对话框
    private static void hideReconnectDialog() {
        // Dialog work is posted through AppCfg's main handler regardless of which thread calls
        // this.
        runOnUiThread(() -> resetDeviceReconnectDialog());
    }

    // 释放当前设备重连的对话框
    private static void resetDeviceReconnectDialog() {
        // The reference is dropped only when the dialog is showing; a dialog that was created but
        // is not showing stays referenced.
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            try {
                reconnectDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            reconnectDialog = null;
        }
    }

    // 显示设备重连失败对话框
    private static void showReconnectDialog() {
        runOnUiThread(() -> {
            resetDeviceReconnectDialog();

            // 获取当前的Activity
            if (AppCfg.getAppLifeCycle().getCurrentActivity() == null) {
                BleMidiConnManager.getInstance().disconnect();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AppCfg.getAppLifeCycle().getCurrentActivity(), R.style.AlertDialogStyle);
            builder.setTitle(R.string.notice).setMessage(R.string.piano_connect_timeout);
            // The dialog is not cancelable, so it stays until hideReconnectDialog or a newer
            // dialog replaces it.
            builder.setCancelable(false);
            reconnectDialog = builder.create();
            reconnectDialog.show();
        });
    }

    private static void runOnUiThread(Runnable runnable) {
        AppCfg.getMainHandler().post(runnable);
    }


    private static void onDeviceConnected() {
        boolean validated = MidiDevice.getInstance().isValidated();
        // For an unvalidated device, nothing runs: no broadcast, no queries and no saved
        // connection type.
        if (!validated) return;

        // The forced read refreshes the cache for this connection, so a previous device's nonzero
        // class is not reused.
        int deviceClass = getDeviceClassForceRead();
        Log.d(TAG, "validCheck:check Class:" + deviceClass);

        int connType = getConnectType();
        Log.d(TAG, "validCheck:check conn type:" + connType);
        if (deviceClass == DEVICE_CLASS_TOK) {
            MidiDevice.getInstance().setMidiVolume(110);
        }

        // 校验一下是不是合法的piano设备
        String validList = SharePreHelper.getInstance().getValidDevices();
        final boolean validDeviceConnected = MidiDevice.getInstance().isDeviceInValidList(deviceClass, validList);

        // 设备重连的时候不要重复提示设备已连接，只有第一次连接的时候弹出Toast
        if (!getDeviceClassName(validated).equals(MIDI_DEV_NAME_UNKNOWN)) {
            // 发送设备连接成功的广播
            runOnUiThread(() -> {
                Intent intent = new Intent(BC_DEVICE_CONNECTED);
                AppCfg.getAppContext().sendBroadcast(intent);
                EventBus.getDefault().post(new MidiDeviceEvent.Connected());

                MidiMessenger.queryDevEffectInfo();
                // An invalid device still gets the Connected broadcast and event, but MIDI is
                // disabled and the method returns before isToastStatus changes.
                if (!validDeviceConnected) {
                    Log.d(TAG, "validCheck:InvalidDeviceConnected");
                    MidiDevice.getInstance().setMidiEnabled(false);
                    Toaster.show(R.string.piano_invalid);
                    return;
                }

                Log.d(TAG, "validCheck:validDeviceConnected");
                MidiDevice.getInstance().setMidiEnabled(true);
                // The connected toast fires once and is not repeated until a disconnect toast
                // resets the flag.
                if (!isToastStatus) {
                    isToastStatus = true;
                    // Connection type 1002 selects the bluetooth message; any other type shows the
                    // generic one.
                    Toaster.show((connType == 1002)
                            ? R.string.piano_connected_bluetooth : R.string.piano_connected);
                }
            });
        }

        Log.d(TAG, "deviceStaticInfo.deviceClass: after---->> " + deviceStaticInfo.deviceClass);
        MidiDevice.getInstance().turnOnAllCachedLights();
        MidiDevice.getInstance().resetTone();
        // 查询设备静态信息
        checkQueryDeviceInfoResult();
        // 查询设备关机时间
        checkQueryShutdownTimeResult();
        Log.d(TAG, "device name: " + getDeviceClassName(deviceClass));

        // The type is written only when it changes. For an invalid device it is then overwritten,
        // so connecting over type 1002 leaves 1000 saved.
        int savedConnType = SharePreHelper.getInstance().getConnectType();
        if (connType != savedConnType) {
            SharePreHelper.getInstance().saveConnectType(connType);
        }

        if (!validDeviceConnected) {
            SharePreHelper.getInstance().saveConnectType(1000);
        }
    }

    private static void onDeviceDisconnected() {
        // If the state is no longer CONNECTED, getDeviceClass returns 0, the name is "unknown" and
        // no toast is shown.
        String className = getDeviceClassName(getDeviceClass());
        // 设备重连的时候不要重复提示设备连接断开，只有真正断开的时候才弹Toast
        if (!className.equals("SND") && !className.equals(MIDI_DEV_NAME_UNKNOWN)) {
            if (isToastStatus) {
                isToastStatus = false;
                runOnUiThread(() -> {
                    Toaster.show(R.string.piano_unconnected);
                });
            }
        }
        // Re-enables MIDI in case an invalid device had disabled it on connect.
        MidiDevice.getInstance().setMidiEnabled(true);
        PianoInfoMgr.reset();

        // 发送设备断开的广播
        Intent intent = new Intent(BC_DEVICE_DISCONNECTED);
        AppCfg.getAppContext().sendBroadcast(intent);
        EventBus.getDefault().post(new MidiDeviceEvent.DisConnected());
    }


    /**
     * Class codes compared with deviceStaticInfo.deviceClass; each one maps to a short name in
     * getDeviceClassName.
     */
    private static final int DEVICE_CLASS_TAP = 0x23;
    private static final int DEVICE_CLASS_TON = 0x24;
    private static final int DEVICE_CLASS_TOM = 0x26;
    private static final int DEVICE_CLASS_TOK = 0x22;
    private static final int DEVICE_CLASS_TOP = 0x21;
    private static final int DEVICE_CLASS_TOP_PLUS = 0x28;
    private static final int DEVICE_CLASS_TOP3 = 0x30;
    private static final int DEVICE_CLASS_TOL = 0x25;
    private static final int DEVICE_CLASS_T98A_1 = 0x27;
    private static final int DEVICE_CLASS_SND = 0x79;
    private static final int DEVICE_CLASS_TOC = 0x29;
    private static final int DEVICE_CLASS_TOQC = 0x31;
    private static final int DEVICE_CLASS_TOSE = 0x32;

    // 校验是否是合法设备
    public static boolean isValidated() {
        return MidiDevice.getInstance().isValidated();
    }

    private static final String MIDI_DEV_NAME_UNKNOWN = "unknown";

    // 获取设备名称
    public static String getDeviceClassName(boolean validated) {
        if (!validated) {
            return MIDI_DEV_NAME_UNKNOWN;
        }

        return getDeviceClassName(getDeviceClass());
    }

    // 获取设备名称
    public static String getDeviceClassName(int deviceClass) {
        // Unlisted codes fall back to "unknown"; for example 0x30 gives "TOP3" and 0 gives
        // "unknown".
        String className = MIDI_DEV_NAME_UNKNOWN;
        switch (deviceClass) {
            case DEVICE_CLASS_TOK:
                className = "TOK";
                break;
            case DEVICE_CLASS_TON:
                className = "TON";
                break;
            case DEVICE_CLASS_TAP:
                className = "TAP";
                break;
            case DEVICE_CLASS_TOP:
                className = "TOP";
                break;
            case DEVICE_CLASS_TOM:
                className = "TOM";
                break;
            case DEVICE_CLASS_TOP_PLUS:
                className = "TOPP";
                break;
            case DEVICE_CLASS_TOP3:
                className = "TOP3";
                break;
            case DEVICE_CLASS_TOL:
                className = "TOL";
                break;
            case DEVICE_CLASS_T98A_1:
                className = "T98A1";
                break;
            case DEVICE_CLASS_SND:
                className = "SND";
                break;
            case DEVICE_CLASS_TOC:
                className = "TOC";
                break;
            case DEVICE_CLASS_TOQC:
                className = "TOQC";
                break;
            case DEVICE_CLASS_TOSE:
                className = "TOSE";
                break;
            default:
                className = MIDI_DEV_NAME_UNKNOWN;
                break;
        }
        return className;
    }


    // 获取设备类型
    public static int getDeviceClass() {
        // Returning 0 when disconnected makes every name lookup yield "unknown".
        if (!isConnected()) {
            return 0;
        }

        // The device is read only when the cache is empty, so a stale nonzero class survives until
        // getDeviceClassForceRead refreshes it.
        if (deviceStaticInfo.deviceClass == 0) {
            boolean state = MidiDevice.getInstance().getDevStaticInfo(deviceStaticInfo);
            Log.d(TAG, "getDeviceClass: state[" + state + "]");
        }

        return deviceStaticInfo.deviceClass;
    }

    // 获取设备类型
    public static int getDeviceClassForceRead() {
        if (!isConnected()) {
            return 0;
        }

        boolean state = MidiDevice.getInstance().getDevStaticInfo(deviceStaticInfo);
        Log.d(TAG, "getDeviceClass: state[" + state + "]");

        return deviceStaticInfo.deviceClass;
    }

    /**
     * 获取设备连接的类型
     * @return 蓝牙还是USB
     */
    public static int getConnectType() {
        if (!isConnected()) {
            // -1 means not connected; connected devices return whatever type MidiDevice reports.
            return -1;
        }

        return MidiDevice.getInstance().getDeviceType();
    }

    /**
     * 获取设备固件
     *
     * @return 设备固件的版本号
     */
    public static String getFirmwareVersion() {
        if (!isConnected()) {
            return "";
        }

        // An empty or null firmware string triggers a reread, which also refreshes the rest of the
        // cache.
        if (TextUtils.isEmpty(deviceStaticInfo.firmwareVersion)) {
            boolean state = MidiDevice.getInstance().getDevStaticInfo(deviceStaticInfo);
            Log.d(TAG, "getFirmwareVersion: state[" + state + "]");
        }

        return deviceStaticInfo.firmwareVersion;
    }


    /**
     * 获取设备序列号
     */
    public static String getDeviceSerialNumber() {
        if (!isConnected()) {
            return "";
        }

        // The reread depends on deviceClass being 0, not on the serial being empty, so an empty
        // serial is returned as-is once the class is known.
        if (deviceStaticInfo.deviceClass == 0) {
            boolean state = MidiDevice.getInstance().getDevStaticInfo(deviceStaticInfo);
            Log.d(TAG, "getDeviceClass: state[" + state + "]");
        }

        return deviceStaticInfo.serialNumber;
    }


    /**
     * Central dispatcher for MidiDevice events; codes not listed are ignored.
     */
    private static final MidiEventListener midiEventListener = (code, args) -> {
        switch (code) {
            case Constants.Event.GET_DEV_STATIC_INFO:
                Log.d("MidiEventListener", "GET_DEV_STATIC_INFO");
                checkQueryDeviceInfoResult();
                break;

            case Constants.Event.DEV_CONNECTING:
                Log.d("MidiEventListener", "DEV_CONNECTING");
                // 启动设备重连超时提示任务
                startReconnectDialogDelayTask();
                break;
            case Constants.Event.DEV_CONNECTED:
                Log.d("MidiEventListener", "DEV_CONNECTED");
                // Connection handling runs before the timer stops, and
                // stopReconnectDialogDelayTask then checks validation a second time to decide
                // whether to hide or show the dialog.
                onDeviceConnected();
                // 成功连接的时候检查是否需要关闭重连超时对话框
                stopReconnectDialogDelayTask(true);
                break;
            case Constants.Event.DEV_DISCONNECT:
                Log.d("MidiEventListener", "DEV_DISCONNECT");
                onDeviceDisconnected();
                // 失败连接的时候检查是否需要关闭重连超时对话框
                stopReconnectDialogDelayTask(false);
                break;
            case Constants.Event.GET_DEV_KEYBOARD_INFO:
                Log.d("MidiEventListener", "GET_DEV_KEYBOARD_INFO");
                MidiMessenger.queryKeyboardSettingInfo();
                break;
            case Constants.Event.GET_DEV_AUTO_SHUTDOWN_TIME:
                Log.d("MidiEventListener", "GET_DEV_AUTO_SHUTDOWN_TIME");
                getShutdownTimeInfo();
                break;
            case Constants.Event.GET_PANEL_SUSTAIN:
                Log.d("MidiEventListener", "GET_PANEL_SUSTAIN");
                break;
            case Constants.Event.PRESS_KEY:
                // args[0] carries the pitch; it is logged before the listenKeyPress check.
                Log.d("MidiEventListener", "PRESS_KEY " + args[0]);
                if (listenKeyPress) {
                    Map map = new LinkedHashMap<>();
                    map.put("pitch", args[0]);
                    BleDeviceMgr.getInstance().sendEvent("piano_key_pressed", map);
                }
                break;

            case Constants.Event.ADJUST_LITE_FINISHED:
                Log.d("MidiEventListener", "ADJUST_LITE_FINISHED");
                onAdjustLiteFinished();
                break;
        }
    };

    // 判断是否连接了合法设备
    public static boolean isValidDeviceConnected() {
        return MidiDevice.getInstance().isValidPianoDeviceConntected();
    }

    // 设置当前合法设备规则
    public static void setValidPianoDevices(String validList) {
        // 保存到本地
        SharePreHelper.getInstance().saveValidDevices(validList);
        // 应用合法列表到设备
        MidiDevice.getInstance().setValidPianoDevicesJava(validList);
    }

    /**
     * 判断当前设备是否连接上
     */
    public static boolean isConnected() {
        return getConnectState() == Constants.ConnectState.CONNECTED;
    }

    /**
     * 获取设备当前的连接状态
     */
    public static int getConnectState() {
        return MidiDevice.getInstance().getConnectState();
    }

    /**
     * 断开设备连接
     */
    public static void disconnect() {
        MidiDevice.getInstance().disconnect();
    }

    /**
     * 将解析出的MIDI数据转发给JS
     */
    private final static AudioMidiParseUtils.MidiDataListener audioMidiParseListener = new AudioMidiParseUtils.MidiDataListener() {
        @Override
        public void onData(byte[] data, long extra_1, long extra_2) {
            // Only frames with a nonzero third byte are forwarded, and only the second byte
            // reaches JS along with both extra values; data must hold at least three bytes.
            if (data[2] != 0) {
                JSBridgeManager.onReceiveAudioRTData(data[1], extra_1, extra_2);
            }
        }
    };


    /**
     * 仅tp3设备返回true
     */
    public static Boolean isTOP3() {
        // Returns a boxed Boolean built from the cached class, which getDeviceClass may refresh.
        return getDeviceClass() == DEVICE_CLASS_TOP3;
    }

    /**
     * 判断当前设备是否为The ONE PianoSE
     */
    public static boolean isTheONESe(){
        // Uses a fresh StaticInfo, so every call queries the device and leaves the shared cache
        // untouched.
        DeviceInfo.StaticInfo info = new DeviceInfo.StaticInfo();
        MidiDevice.getInstance().getDevStaticInfo(info);
        String deviceName = info.deviceName;
        Log.w(TAG,"-----MIDI The Order DeviceName---->" + deviceName + "--");
        return "The ONE PianoSE".equals(deviceName);
    }


    /**关闭键盘所有灯 */
    public static void turnOffAllLights() {
        MidiDevice.getInstance().turnOffAllLights(true); // 关闭灯光
    }

    public static boolean isAdjustType() {
        return MidiDevice.getInstance().isAdjustType();
    }

    private static void onAdjustLiteFinished(){
        EventBus.getDefault().post(new MidiDeviceEvent.AdjustFinished());
    }

    // 是否为需要校音但尚未校音的设备
    public static boolean deviceNotAdjusted(){
        // True only for an adjust-type device whose adjust state is still false.
        return MidiDevice.getInstance().isAdjustType() && !MidiDevice.getInstance().getAdjustState();

    }
    public static void setDeviceShutdownTimeType(int shutdownType) {
        MidiDevice.getInstance().setAutoShutdownTime(shutdownType);
    }
}
