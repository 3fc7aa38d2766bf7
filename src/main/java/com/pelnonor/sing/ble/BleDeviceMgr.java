/*
 * A lazily created singleton that turns Flutter-facing BLE requests into Android permission
 * checks, enable-Bluetooth prompts and scan or connect calls, and reports each outcome back as a
 * named event. Permission and enable requests are asynchronous. The request method first sends a
 * pending event. The host Activity must then forward onRequestPermissionsResult and
 * onActivityResult into handlePermissionResult and handleActivityResult, which send the final
 * event and, for the location request code, start scanning. Scanning and connecting go through one
 * BlePresenter. The static currentContext is shared state: sendEvent casts it to Activity, so it
 * must already hold an Activity (via updateContext or a permission request) before any event is
 * sent.
 */
package com.pelnonor.sing.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnonor.sing.interaction.CallFlutter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppCfg;

public class BleDeviceMgr {
    //flutter的对接函数
    public static final String CHECK_BLE_STATUS = "check_ble_status";
    public static final String CHECK_BLE_PERMISSION = "check_ble_permission";
    /**
     * Names ending in _rsp are the event names this class and BlePresenter pass to sendEvent when
     * replying.
     */
    public static final String CHECK_BLE_PERMISSION_RSP = "check_ble_permission_rsp";
    public static final String OPEN_BLE_SETTING = "open_ble_setting";
    public static final String OPEN_BLE_SETTING_RSP = "open_ble_setting_rsp";
    public static final String QUERY_BLE_DEVICES = "query_ble_devices";
    public static final String QUERY_BLE_DEVICES_RSP = "query_ble_devices_rsp";
    public static final String QUERY_BLE_STOP = "query_ble_stop";
    public static final String CONNECT_BLE_DEVICE = "connect_ble_device";
    public static final String DISCONNECT_BLE_DEVICE = "disconnect_ble_device";
    public static final String QUERY_PIANO_INFO = "query_piano_info";
    public static final String QUERY_PIANO_INFO_RSP = "query_piano_info_rsp";

    public static final String PIANO_KEY_PRESSED = "piano_key_pressed";
    public static final String PIANO_KEY_PRESSED_LISTEN = "piano_key_pressed_listen";

    public static String TAG = "Ble-DeviceMgr";

    /**
     * Values reported as ble_status in OPEN_BLE_SETTING_RSP; BlePresenter.toStatusCode returns the
     * same numbers 0, 1 and 2 for a device's connection state.
     */
    public static int STATUS_DEFAULT = 0;
    public static int STATUS_CONNECTING = 1;
    public static int STATUS_ENABLED = 2;
    public static int STATUS_UNKNOWN = 3;
    public static int STATUS_REJECTED = 4;

    /**
     * Permission requests use 2001 and 2002, and the enable-Bluetooth activity uses 3001. Separate
     * codes let handlePermissionResult and handleActivityResult each claim only their own results
     * and return false for the rest.
     */
    public static int REQUEST_CODE_BASE = 2000;
    public static int ACTIVITY_REQUEST_BASE = 3000;
    public static int REQUEST_CODE_LOCATION_PERMISSION = REQUEST_CODE_BASE + 1;
    public static int REQUEST_CODE_BLE_PERMISSION = REQUEST_CODE_BASE + 2;

    public static int REQUEST_CODE_ENABLE_BLE = ACTIVITY_REQUEST_BASE + 1;

    private static BleDeviceMgr instance = null;
    /**
     * Activity used by sendEvent to reach the UI thread and by handlePermissionResult to restart
     * scanning after a grant.
     */
    private static Context currentContext = null;

    /**
     * Created by the constructor; tryScanBle recreates it if it is null, and the other calls skip
     * their work while it is null.
     */
    private BlePresenter presenter = null;
    /**
     * 蓝牙设备 adapter
     */
    private BluetoothManager bluetoothManager = null;
    /**
     * Set only by initBluetooth, and isBluetoothEnabled reads this adapter, so initBluetooth has
     * to run first.
     */
    private BluetoothAdapter bluetoothAdapter = null;


    private BleDeviceMgr() {
        Log.d("CODEUSECHECK", TAG);
        presenter = new BlePresenter();
    }

    private boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts a scan through the presenter. The boolean from startScan, which is false when the
     * library cannot init or scan, is ignored here.
     */
    private void tryScanBle(Context context) {
        if (presenter == null) {
            presenter = new BlePresenter();
            Log.d(TAG, "Begin tryScanBle");
        }
        presenter.startScan(context);
    }

    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static BleDeviceMgr getInstance() {
        if (instance == null) {
            instance = new BleDeviceMgr();
        }

        return instance;
    }

    /**
     * 更新上下文
     */
    public static void updateContext(Context ctx) {
        // Replaces the Activity that later events are posted through.
        currentContext = ctx;
    }

    /**
     * 开启蓝牙的方式
     */
    @SuppressLint("MissingPermission")
    public void requestEnableBluetooth(Context context) {
        // The context must be an Activity. The user's answer comes back in onActivityResult under
        // REQUEST_CODE_ENABLE_BLE, which handleActivityResult turns into an OPEN_BLE_SETTING_RSP
        // event.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) context).startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLE);
    }


    /**
     * 检查所需要的权限
     */
    public void checkBlePermission(Context context) {
        // On API 31 and above it checks BLUETOOTH_SCAN and BLUETOOTH_CONNECT, and below that it
        // checks both location permissions. Either branch asks for any missing permission under
        // REQUEST_CODE_LOCATION_PERMISSION, and that code is what makes handlePermissionResult
        // start the scan after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            if (!hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    || !hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)){
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_CODE_LOCATION_PERMISSION);
                Log.d(TAG, ">=S(31), request ble permission");
                // Saved so the grant callback can hand this context to tryScanBle and so sendEvent
                // below has an Activity to post through.
                currentContext = context;
                Map responseArg = new LinkedHashMap();
                responseArg.put("result", -2);
                responseArg.put("result_msg", "已发起授权请求");
                sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
                // Returning here defers the scan until the permission result arrives; result -2
                // tells Flutter the request is still open.
                return;
            }
            Log.d(TAG, ">=S(31), has ble permission");
            Map responseArg = new LinkedHashMap();
            responseArg.put("result", 0);   //0：成功；-2授权请求中
            responseArg.put("result_msg", "已有授权");
            sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
        }
        else { // Android 11 and less
            //设置为精准定位
            if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    ||!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            ){
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
                Log.d(TAG, "<S(31), request ble permission");
                currentContext = context;
                Map responseArg = new LinkedHashMap();
                responseArg.put("result", -2);   //0：成功；-2授权请求中
                responseArg.put("result_msg", "已发起授权请求");
                sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
                return;
            }
            Log.d(TAG, "<S(31), has ble permission");
            Map responseArg = new LinkedHashMap();
            responseArg.put("result", 0);
            responseArg.put("result_msg", "已有授权");
            sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
        }
        // Reached only when every needed permission was already granted, so scanning starts at
        // once.
        tryScanBle(context);
    }

    /**
     * 初始化蓝牙
     */
    public boolean initBluetooth(Context context) {
        //获取blemanager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On API 18 and above it fetches the manager and then its adapter; below that both
            // fields keep their earlier values. It returns false when no adapter is available,
            // meaning the device has no Bluetooth.
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        //获取蓝牙适配器bluetoothadapter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        //判断手机是否支持蓝牙
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * 请求授权
     */
    public void requestBlePermissions(Context context) {
        // On API 31 and above it needs scan, connect and both location permissions, and asks for
        // any missing one under REQUEST_CODE_BLE_PERMISSION. A grant under that code only reports
        // result 0 and does not scan. Below API 31 it reports 0 without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            if (!hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    ||!hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    ||!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    ||!hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)){
                ((Activity) context).requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_BLE_PERMISSION);
                Log.d(TAG, ">=S(31), request ble permission");
                // Must be set before sendEvent, because sendEvent casts currentContext to
                // Activity.
                currentContext = context;
                Map responseArg = new LinkedHashMap();
                responseArg.put("result", -2);
                responseArg.put("result_msg", "已发起授权请求,等待中");
                BleDeviceMgr.getInstance().sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
                return;
            }
            Log.d(TAG, ">=S(31), has ble permission");
            Map responseArg = new LinkedHashMap();
            responseArg.put("result", 0);   //0：成功；-2授权请求中
            responseArg.put("result_msg", "已有授权");
            BleDeviceMgr.getInstance().sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
        }
        else { // Android 11 and less
            Log.d(TAG, "<S(31)/Android12, 不需要显式的代码获取权限");
            Map responseArg = new LinkedHashMap();
            responseArg.put("result", 0);
            responseArg.put("result_msg", "不需要显式授权");
            BleDeviceMgr.getInstance().sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
        }
    }

    /**
     * 是否打开了蓝牙
     */
    public boolean isBluetoothEnabled(){
        // Relies on bluetoothAdapter set by initBluetooth.
        if (bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * 开启蓝牙连接
     */
    public void connectBle(String address) {
        // The presenter stops scanning and drops any current link before connecting to this MAC
        // address.
        if (presenter != null) {
            Log.d(TAG, "Begin connect ble " + address);
            presenter.connect(address);
        }
    }

    /**
     * The presenter restarts scanning after disconnecting, and the saved address is cleared so it
     * no longer names a connected device.
     */
    public void disconnectBle() {
        if (presenter != null) {
            Log.d(TAG, "Begin disconnect ble");
            presenter.disconnect();
            AppCfg.setBleAddress("");
        }
    }

    /**
     * Returns true only for this class's two request codes, so the caller knows the result was
     * consumed.
     */
    public boolean handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((requestCode == REQUEST_CODE_LOCATION_PERMISSION) || (requestCode == REQUEST_CODE_BLE_PERMISSION)) {
            Log.d(TAG, "onRequestPermissionsResult->");

            // ActivityCompat.requestPermissions returned permissions
            // An empty permissions array, as when the request is interrupted, counts as not
            // granted.
            boolean all_permissions_ok = permissions.length > 0;
            // grantResults lines up index by index with permissions, and one denial makes the
            // whole request fail.
            for (int i = 0; i < permissions.length; i++) {
                boolean has_permission = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                Log.d(TAG, "  permission:" + permissions[i] + (has_permission ? " has" : " has not"));
                all_permissions_ok = all_permissions_ok && has_permission;
            }
            // 权限通过
            if (all_permissions_ok) {
                // Only the location code, used by checkBlePermission, resumes scanning, using the
                // context saved when the request was made.
                if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
                    tryScanBle(currentContext);
                }
                else if (requestCode == REQUEST_CODE_BLE_PERMISSION) {
                    Map responseArg = new LinkedHashMap();
                    responseArg.put("result", 0);
                    responseArg.put("result_msg", "蓝牙授权完成");
                    sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);
                }
            } else {
                // Any denial or empty result sends -1 and does not scan.
                Map responseArg = new LinkedHashMap();
                responseArg.put("result", -1);   //0：成功；-1未授权；-2授权请求中
                responseArg.put("result_msg", "蓝牙授权不全面");
                sendEvent(CHECK_BLE_PERMISSION_RSP, responseArg);

            }
            return true;
        }
        else {
            return false;
        }
    }

    public void stopScanBle() {
        if (presenter != null) {
            Log.d(TAG, "Begin stop scan ble");
            presenter.stopScan();
        }
    }

    /**
     * 开启蓝牙的事件
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK maps to STATUS_ENABLED (2) and RESULT_CANCELED to STATUS_REJECTED (4). Any
        // other result code keeps STATUS_UNKNOWN (3).
        if (requestCode == REQUEST_CODE_ENABLE_BLE) {
            Log.i(TAG, "onActivityResult:from:" + requestCode+" result:" + resultCode);
            int ble_status = STATUS_UNKNOWN;
            String ble_msg = "蓝牙开启中";
            if(resultCode == Activity.RESULT_OK){
                ble_status = STATUS_ENABLED;
                ble_msg = "蓝牙已开启";
            } else if(resultCode == Activity.RESULT_CANCELED){
                ble_status = STATUS_REJECTED;
                ble_msg = "蓝牙开启被拒绝";
            }

            Map responseArg = new LinkedHashMap();
            responseArg.put("ble_status", ble_status);
            responseArg.put("ble_status_msg", ble_msg);
            sendEvent( OPEN_BLE_SETTING_RSP, responseArg);
            return true;
        }
        return false;
    }

    /**
     * Callable from any thread, such as the BLE callbacks in BlePresenter, because the Flutter
     * call is posted to the UI thread of currentContext. The params map is passed as-is, not
     * copied.
     */
    public void sendEvent(final String eventName, final Map params){
        ((Activity) currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallFlutter.Companion.getInstance().callFlutterBleMethod(eventName, params);
            }
        });
    }
}
