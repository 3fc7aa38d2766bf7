package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.morning.constant.ConstantKt.CHANNEL_EVENT_EXTRA_DATA;
import static org.cocos2dx.javascript.morning.constant.ConstantKt.CHANNEL_EVENT_TYPE;
import static org.cocos2dx.javascript.morning.constant.ConstantKt.GAME_HELPER_CHANNEL;
import static org.cocos2dx.javascript.morning.constant.ConstantKt.TAG_GAME_OVER;
import static org.cocos2dx.javascript.morning.constant.ConstantKt.TAG_GAME_START;
import static org.cocos2dx.javascript.morning.constant.ConstantKt.TAG_OPEN_PAY;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelnonor.sing.utils.JSONObjectUtil;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The Cocos game screen. Requests from the game go to the host as "com.pelnonor.helper.channel"
 * broadcasts, and "app_call_cocos_event_receiver" broadcasts from the host are pushed into the
 * game through JSBridgeManager. The lesson ends when the game calls JSBridgeManager.closeCocosMusic
 * (or the user leaves the screen); game_over then carries the game's exit params and the BLE config.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    private static final String APP_TO_COCOS_ACTION = "app_call_cocos_event_receiver";

    private JSONObject extraData = new JSONObject();

    private final BroadcastReceiver appMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject message = JSONObjectUtil.safeBuildJSONObject(intent.getStringExtra("extra"));
            JSBridgeManager.appRspCocosMessage(JSONObjectUtil.safeReadString(message, "event_name"),
                    JSONObjectUtil.safeReadObject(message, "event_params"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCfg.setCocosActivity(this);
        JSBridgeManager.setCurActivity(this);
        extraData = JSONObjectUtil.safeBuildJSONObject(getIntent().getStringExtra("extra_data"));
        // The app's token is the fallback; a token in the lesson config replaces it.
        JSBridgeManager.setToken(AppCfg.getUToken());
        JSBridgeManager.setLessonConfig(JSONObjectUtil.safeReadString(extraData, "lesson_config", null));
        ContextCompat.registerReceiver(this, appMessageReceiver, new IntentFilter(APP_TO_COCOS_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        sendCocosRequest(TAG_GAME_START, "{}");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(appMessageReceiver);
        // A recreated screen (configuration change) goes on with the same lesson.
        if (isFinishing()) {
            JSONObject exit = new JSONObject();
            try {
                exit.put("ble_config", JSONObjectUtil.safeReadString(extraData, "ble_config"));
                exit.put("cocos_extra_params", JSBridgeManager.getExitCocosParam());
            } catch (Exception e) {
                Log.e(TAG, "game_over params", e);
            }
            sendCocosRequest(TAG_GAME_OVER, exit.toString());
        }
        if (AppCfg.getCocosActivity() == this) {
            AppCfg.setCocosActivity(null);
        }
        super.onDestroy();
    }

    /** The record-permission answer JSBridgeManager.queryRecordPermission waits for. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == JSBridgeManager.PERMISSION_REQUEST_CODE) {
            JSBridgeManager.onQueryRecordPermission(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Called by the game for the requests that have no bridge method of their own
     * (cocos_req_app_refresh, cocos_req_piano_verify, cocos_query_midi_device_status, write_log,
     * cocos_err): extraData is the request's JSON text, passed on as it is.
     */
    public static void onCocosRequest(String eventType, String extraData) {
        AppActivity activity = AppCfg.getCocosActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.sendCocosRequest(eventType, extraData);
    }

    public void onCocosRequestWithMap(String event, Map<String, Object> params) {
        sendCocosRequest(event, JSONObjectUtil.safeBuildJSONObject(params, new JSONObject()).toString());
    }

    public void onCocosInitDone() {
        Log.d(TAG, "cocos init done");
    }

    public void onCocosRequestOpenPay(JSONObject params) {
        sendCocosRequest(TAG_OPEN_PAY, params.toString());
    }

    private void sendCocosRequest(String eventType, String extra) {
        Intent intent = new Intent(GAME_HELPER_CHANNEL);
        intent.setPackage(getPackageName());
        intent.putExtra(CHANNEL_EVENT_TYPE, eventType);
        if (extra != null) {
            intent.putExtra(CHANNEL_EVENT_EXTRA_DATA, extra);
        }
        sendBroadcast(intent);
    }
}
