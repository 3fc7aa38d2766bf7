/*
 * Hosts the Flutter UI and bridges it to a Cocos game layer and to MIDI hardware. Cocos sends
 * requests as in-app broadcasts on the "com.pelnonor.helper.channel" action. channelReceiver
 * dispatches them by event_type to CallFlutter, AppCfg, the MIDI managers, logging or tracking,
 * and replies go back through sendAppMessageToCocos as "app_call_cocos_event_receiver" broadcasts.
 * MIDI connect and disconnect events arrive over EventBus and are passed on to Flutter, and
 * connects also to Cocos. onCreate registers EventBus and the receiver, and onDestroy releases
 * both.
 */
package com.pelnonor.sing

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import app.MidiDeviceEvent
import app.MidiDeviceMgr
import com.soltevo.midicore.MidiDevice
import com.pelnonor.sing.ble.BleDeviceMgr
import com.pelnonor.sing.dialog.FullScreenDialog
import com.pelnonor.sing.google.GoogleServiceMgr
import com.pelnonor.sing.interaction.CallFlutter
import com.pelnonor.sing.interaction.InteractionConstants
import com.pelnonor.sing.utils.FlutterHelper
import com.pelnonor.sing.utils.JSONObjectUtil
import com.pelnonor.sing.utils.LogUtils
import com.pelnonor.sing.utils.TrackUtils
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import jp.selronia.blemidi.BleMidiConnManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.cocos2dx.javascript.AppCfg
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MainActivity: FlutterFragmentActivity(), CoroutineScope {
    /**
     * Main dispatcher means coroutines launched from this activity run on the UI thread unless
     * they switch context.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    companion object {
        private const val SETTING_VIDEO_COVER_IMAGE_KEY = "setting_video_cover_image"
        private const val REQUEST_CODE = 18
        private const val TAG = "MainActivity"
    }

    /**
     * The one progress dialog this activity tracks, null when none; showProgressDialog will not
     * stack a second one while it is showing, and dismissDialog clears it.
     */
    private var progressDialog: Dialog? = null

    private fun processPushMessage(intent: Intent) {
        LogUtils.log("MainActivity", "MTMTMT processPushMessage--1")
    }


    /**
     * Handles every Cocos request; an event_type matching no branch falls through the when and
     * does nothing.
     */
    private val channelReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Ignores broadcasts with another action or with no event_type extra, so the rest can
            // assume an event name is present.
            if ("com.pelnonor.helper.channel" != action || !intent.hasExtra("event_type")) {
                Log.d(TAG, "Track->MainActivity Receive BC not for this")
                return
            }
            Log.d(TAG, "Track->MainActivity Receive BC")
            Log.d(TAG, "cocos channel: receive request")
            val eventType = intent.getStringExtra("event_type")
            Log.d(TAG, "cocos channel: receive request$eventType")
            var extra: String? = null
            if (intent.hasExtra("extra_data")) {
                extra = intent.getStringExtra("extra_data")
            }
            // extra_data is optional and may not parse; a null result is only logged, and every
            // branch below still runs with extraJsonObj as it is.
            val extraJsonObj = JSONObjectUtil.safeBuildJSONObject(extra)
            if (extraJsonObj == null) {
                Log.d(TAG, "cocos channel: extra data null")
            }
            Log.d(TAG, "cocos channel: event type: $eventType, extra: $extra")
            when (eventType) { // kotlin的switch升级版写法
                "game_start" -> AppCfg.setCocosRunning(true)
                "game_over" -> {
                    // cocos退出的时候
                    val bleConfig = JSONObjectUtil.safeReadString(extraJsonObj, "ble_config")
                    // On game exit, reconnects BLE MIDI with the config Cocos hands back, only
                    // when that config is non-empty and no BLE connection is up, then marks Cocos
                    // stopped and reopens USB MIDI.
                    if (bleConfig != null && bleConfig.isNotEmpty() && !BleMidiConnManager.getInstance()
                            .isConnected
                    ) {
                        BleMidiConnManager.getInstance().connect(bleConfig)
                    }
                    AppCfg.setCocosRunning(false)
                    MidiDevice.getInstance().openUsbConnections() // 开启USB连接
                    val cocosExtraParams = JSONObjectUtil.safeReadString(extraJsonObj, "cocos_extra_params")
                    // Without cocos_extra_params the exit needs no Flutter notice, so handling
                    // stops here.
                    if (cocosExtraParams == null || cocosExtraParams.isEmpty()) {
                        // 没有附加数据
                        return
                    }
                    val json = JSONObjectUtil.safeBuildJSONObject(cocosExtraParams)
                    // An extras object with no keys is also treated as nothing to forward.
                    if (json.length() <= 0) {
                        return
                    }
                    // Routes by bundle_name: "zhaoyang" goes only to callFlutterMorningSun, and
                    // any other value ends in sendFocusRefreshDetails. For "adult",
                    // stage_update_progress 1 first triggers a page refresh, while 0 or a negative
                    // value skips it.
                    val bundleName = JSONObjectUtil.safeReadString(json, "bundle_name")
                    if ("zhaoyang" == bundleName) {
                        CallFlutter.getInstance().callFlutterMorningSun(JSONObjectUtil.toMap(json))
                    } else {
                        if ("adult" == bundleName) {
                            val stageUpdateProgress = JSONObjectUtil.safeReadInt(json, "stage_update_progress")
                            if (stageUpdateProgress > 0) {
                                // 需要 刷新获取阶段 进度数据
                                CallFlutter.getInstance().callFlutterRefreshAdultPage("")
                            }
                        }
                        CallFlutter.getInstance().sendFocusRefreshDetails(JSONObjectUtil.toMap(json))
                    }
                }
                "cocos_req_app_refresh" -> {
                    // Forwards the raw extra string, or an empty string when Cocos sent none.
                    CallFlutter.getInstance().callFlutterRefreshAdultPage(extra ?: "")
                }
                "opern_favorite_notify"-> {
                    // Both notify events pass the parsed extras as a map under the same event name
                    // Cocos used, so Flutter sees one method name per event.
                    val jsonMap = JSONObjectUtil.convertMap(extraJsonObj)
                    CallFlutter.getInstance().callFlutterNativeMethod(eventType,jsonMap);
                }
                "report_login_expired_notify"-> {
                    // 报告Cocos 登录失效
                    val jsonMap = JSONObjectUtil.convertMap(extraJsonObj)
                    CallFlutter.getInstance().callFlutterNativeMethod(eventType,jsonMap);
                }
                "openPaymentScene"-> {
                    // The payment scene gets the raw extra string, not the parsed object.
                    CallFlutter.getInstance().callFlutterOpenPayment(extra ?: "")
                }
                "cocos_err"-> {
                    // cocos_err is only logged and nothing is forwarded.
                    if(!TextUtils.isEmpty(extra)) {
                        Log.d(TAG,"cocos err: " + extra);
                    }
                }
                "cocos_req_piano_verify"-> {
                    CallFlutter.getInstance().notifyCocosReqPianoVerify()
                }
                "write_log" -> {
                    val tag = JSONObjectUtil.safeReadString(extraJsonObj, "tag") // Cocos侧传过来
                    val message = JSONObjectUtil.safeReadString(extraJsonObj, "message") // Cocos侧传过来
                    // Falls back to the "Cocos log" tag when Cocos sends none.
                    LogUtils.log(tag ?: "Cocos log", message)
                }
                "track_data" -> {
                    val eventName =
                        JSONObjectUtil.safeReadString(extraJsonObj, "eventName")
                    // Tracks only when eventName is non-empty; properties are passed on as the
                    // string Cocos sent, not re-parsed.
                    if (eventName != null && eventName.isNotEmpty()) {
                        Log.d(TAG, "Track-> MainActivity receive:$eventName")
                        TrackUtils.trackObj(
                            eventName,
                            JSONObjectUtil.safeReadString(
                                extraJsonObj,
                                "properties"
                            )
                        )
                    }
                }
                "cocos_query_midi_device_status" -> {
                    Log.d("MainActivity","TAG_QUERY_MIDI_DEVICE_STATUS");
                    // Answers the query at once with a broadcast back to Cocos carrying connected
                    // and connect_type.
                    val connected = MidiDeviceMgr.isConnected();
                    val type = MidiDeviceMgr.getConnectType();
                    val json = JSONObject();
                    json.put("connected", connected);
                    json.put("connect_type", type);
                    sendAppMessageToCocos("cocos_query_rsp_midi_device_status", json);
                    Log.d("MainActivity","TAG_QUERY_MIDI_DEVICE_STATUS end");
                }
            }
        }
    }

    private fun registerChannelReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.pelnonor.helper.channel")
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to channelReceiver.
        ContextCompat.registerReceiver(this, channelReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterChannelReceiver() {
        // The exception is swallowed so onDestroy still finishes when the receiver was never
        // registered, as on the early-finish path in onCreate.
        try {
            unregisterReceiver(channelReceiver)
        } catch (ignore: Exception) {
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Log.d(TAG, "configureFlutterEngine");
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Attaches CallFlutter to this engine before the launch intent is handled, then processes
        // that intent with source 0.
        CallFlutter.getInstance().attachToEngine(flutterEngine, this)
        processPushMessage(intent)
        processOuterIntent(intent, 0)
        LogUtils.log("MainActivity", "MTMTMT configureFlutterEngine--")
    }

    fun dismissDialog() {
        // No-op when no dialog is tracked.
        progressDialog?.run {
            dismiss()
            progressDialog = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.log("MainActivity", "onActivityResult-- $requestCode， $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Result handlers are tried in order, BLE before Google, and the first that claims the
        // request ends the chain.
        if (BleDeviceMgr.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (GoogleServiceMgr.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        AppCfg.registeMainActivity(this) // 注册 MainActivity

        LogUtils.log("MainActivity", "MTMTMT onCreate intent extras: " + intent.data + " ,and intent: " + intent)
        // When the activity is not the task root and is started again from the launcher icon, it
        // finishes instead of stacking a second copy. That return comes before EventBus and
        // receiver registration, which is why onDestroy guards both.
        if(!isTaskRoot) {
            // 非任务根时，从桌面图标再次启动则直接结束本页面
            val intent: Intent? = intent
            if(intent != null) {
                val intentAction = intent.action
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intentAction) {
                    finish()
                    return
                }
            }


        }

        // A launch URI is saved to Flutter's shared preferences; a failed save is only logged and
        // startup goes on.
        var intentUri = intent.data
        if (intentUri != null) {

            LogUtils.log("MainActivity", "MTMTMT custom push: $intentUri")
            try {
                // flutter shared preference里面读取的相同字符串的时候，前面还要有个 flutter. 方便
                FlutterHelper.setStringForKey(this, "flutter.PUSH_CUSTOMSTR", intentUri.toString())
                LogUtils.log("MainActivity", "MTMTMT custom push save: $intentUri")

            } catch (e: Exception) {
                LogUtils.log("MainActivity", "MTMTMT custom push save error: $e")
            }
        }

        // These registrations run only when the early-finish branch above did not return.
        EventBus.getDefault().register(this)
        registerChannelReceiver()
        BleDeviceMgr.updateContext(this)


    }

    override fun onDestroy() {
        // Guarded because an activity that finished early in onCreate never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterChannelReceiver()
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMidiDeviceConnected(connected: MidiDeviceEvent.Connected) {
        // The invalid-device and normal-connect cases each tell Flutter and also Cocos, with empty
        // params.
        if (!MidiDeviceMgr.isValidDeviceConnected()) {
            CallFlutter.getInstance().notifyMidiDeviceInvalidIdConnected()
            LogUtils.log("MainActivity", "validCheck:onMidiDeviceInvalidConnected")
            sendAppMessageToCocos("midi_device_invalid_id_connected", JSONObject())
        } else {
            CallFlutter.getInstance().notifyMidiDeviceConnected()
            LogUtils.log("MainActivity", "onMidiDeviceConnected")
            sendAppMessageToCocos("midi_device_connect", JSONObject())
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMidiDeviceDisConnected(disConnected: MidiDeviceEvent.DisConnected) {
        // Disconnects go only to Flutter; Cocos gets no message here.
        CallFlutter.getInstance().notifyMidiDeviceDisconnected()

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see this intent; source 1 sends the URI straight
        // to Flutter, since the engine is already running.
        setIntent(intent)
        processOuterIntent(intent, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets BleDeviceMgr claim the permission result before anything else sees it.
        if (BleDeviceMgr.getInstance().handlePermissionResult(requestCode, permissions, grantResults)) {
            return
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reInitMethodChannel(event: InteractionConstants.PendingMessagesEvent) {
        LogUtils.log("MainActivity", "MTMTMT reInitMethodChannel")
        // Re-attaches CallFlutter to the current engine whenever a PendingMessagesEvent is posted.
        CallFlutter.getInstance().attachToEngine(flutterEngine!!, this)
    }


    // 发送消息给 Cocos
    fun sendAppMessageToCocos(event: String?, params: JSONObject?) {
        Log.d(TAG, "sendAppMessageToCocos: $event")
        // Wraps the event as a JSON string under "extra". For example "midi_device_connect" with
        // empty params gives {"event_name":"midi_device_connect","event_params":{}}; with null
        // params org.json leaves out event_params.
        val intent = Intent()
        intent.action = "app_call_cocos_event_receiver"
        val json = JSONObject()
        try {
            json.put("event_name", event)
            json.put("event_params", params)
            intent.putExtra("extra", json.toString())
            sendBroadcast(intent)
        } catch (e: JSONException) {
            Log.d(TAG, "sendAppMessageToCocos: $event has error:${e.localizedMessage}")
        }
    }


    fun showProgressDialog() {
        // The no-argument form makes the dialog cancellable by back press and outside touch.
        showProgressDialog(true)
    }

    fun showProgressDialog(cancelable: Boolean) {
        // Does nothing while finishing or while a tracked dialog is already showing; otherwise a
        // new dialog replaces the stored reference.
        if (isFinishing) {
            return
        }
        progressDialog?.run {
            if (isShowing) {
                return
            }
        }
        val dialog = FullScreenDialog(this, R.style.dialog_transparent_style)
        progressDialog = dialog
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setContentView(View.inflate(this, R.layout.dialog_progress_wheel, null))
        dialog.show()
    }



    // 处理外部连接
    private fun processOuterIntent(outerIntent: Intent?, source: Int) {
        LogUtils.log("MainActivity", "MTMTMT processOuterIntent--1")
        if (outerIntent == null || outerIntent.data == null) {
            return
        }
        var uri =outerIntent.data
        LogUtils.log("MainActivity", "MTMTMT processOuterIntent--2$uri$source")
        if (uri == null) {
            return
        }
        if (!uri.toString().startsWith("xyzaipeilian://"))
            return
        // Source 0 comes from engine configuration and stores the URI in AppCfg, while later
        // intents forward it to Flutter directly.
        if (source == 0) {
            AppCfg.setOuterUri(uri)

        } else {
            CallFlutter.getInstance().callDealOuterUri(uri.toString())
        }
    }

}
