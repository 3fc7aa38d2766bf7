package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * game through JSBridgeManager.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    private static final String CHANNEL_ACTION = "com.pelnonor.helper.channel";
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
        JSBridgeManager.setLessonConfig(JSONObjectUtil.safeReadString(extraData, "lesson_config", null));
        ContextCompat.registerReceiver(this, appMessageReceiver, new IntentFilter(APP_TO_COCOS_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        sendCocosRequest("game_start", new JSONObject());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(appMessageReceiver);
        JSONObject exit = new JSONObject();
        try {
            exit.put("ble_config", JSONObjectUtil.safeReadString(extraData, "ble_config"));
            exit.put("cocos_extra_params", JSBridgeManager.getExitCocosParam());
        } catch (Exception e) {
            Log.e(TAG, "game_over params", e);
        }
        sendCocosRequest("game_over", exit);
        if (AppCfg.getCocosActivity() == this) {
            AppCfg.setCocosActivity(null);
        }
        super.onDestroy();
    }

    public void onCocosRequestWithMap(String event, Map<String, Object> params) {
        sendCocosRequest(event, JSONObjectUtil.safeBuildJSONObject(params, new JSONObject()));
    }

    public void onCocosInitDone() {
        Log.d(TAG, "cocos init done");
    }

    public void onCocosRequestOpenPay(JSONObject params) {
        sendCocosRequest("openPaymentScene", params);
    }

    private void sendCocosRequest(String eventType, JSONObject extra) {
        Intent intent = new Intent(CHANNEL_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("event_type", eventType);
        intent.putExtra("extra_data", extra.toString());
        sendBroadcast(intent);
    }
}
