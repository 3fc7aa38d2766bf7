/*
 * Answers method calls that arrive from Flutter over a MethodChannel, choosing the work by method
 * name in onMethodCall. Many branches reply at once with device, memory, MIDI or build data.
 * Others start activities, threads, broadcasts or library calls, and some do nothing. Some replies
 * come later, from callback objects that hold the Result or the handler: the microphone permission
 * request, Google sign-in, and the local server start. State shared between calls lives in the
 * companion object. The morning audio config is stored by one call and read when the lesson
 * activity opens. The local server flag is cleared by LocalServerCallback and read by
 * openMusicScore. After the dispatch, any handler registered in CallFlutter under the same method
 * name is also invoked.
 */
package com.pelnonor.sing.interaction

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.MidiDeviceMgr
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.zenverio.smartpiano.timbresettings.MidiMessenger
import com.zenverio.smartpiano.timbresettings.TimbreSettingsActivity
import com.tencent.sonic.sdk.SonicEngine
import com.soltevo.midicore.MidiDevice
import com.pelnonor.sing.BuildConfig
import com.pelnonor.sing.MainActivity
import com.pelnonor.sing.R
import com.pelnonor.sing.ble.BleDeviceMgr
import com.pelnonor.sing.google.GoogleServiceMgr
import com.pelnonor.sing.google.LoginCallback
import com.pelnonor.sing.sharedpref.SharePreHelper
import com.pelnonor.sing.ui.musicscorengine.MusicScoreActivity
import com.pelnonor.sing.ui.player.PlayerActivity
import com.pelnonor.sing.ui.webview.NormalJsWebActivity
import com.pelnonor.sing.utils.AppStoreUtils
import com.pelnonor.sing.utils.BleStatusUtils
import com.pelnonor.sing.utils.DeviceUtils
import com.pelnonor.sing.utils.JSONObjectUtil
import com.pelnonor.sing.utils.LangUtil
import com.pelnonor.sing.utils.LogUtils
import com.pelnonor.sing.utils.SharedPreferenceUtils
import com.pelnonor.sing.utils.Toaster
import com.pelnonor.sing.utils.TrackUtils
import com.pelnonor.sing.utils.VersionDownloadManager
import com.pelnonor.sing.webserver.LocalServiceManager
import com.pelnonor.sing.webserver.LocalWebsite
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import jp.selronia.blemidi.BleMidiConnManager
import jp.selronia.blemidi.listener.OnBleMidiDeviceEventListener
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.AppCfg
import org.json.JSONException
import org.json.JSONObject

/**
 * context is used as the Activity that owns the channel. Several branches cast it to Activity,
 * FragmentActivity or MainActivity with a hard cast, and those casts throw ClassCastException when
 * it is any other Context. Only the as? cast in open_cocos_music and the is checks tolerate other
 * kinds.
 */
class FlutterMethodHandler(var context: Context) : MethodChannel.MethodCallHandler {
    companion object {
        const val REQUEST_CODE = 17

        /**
         * Read only when the lesson activity is launched. Only a value above zero adds piano_scale
         * to the launch JSON, so the default 0f leaves the key out entirely.
         */
        private var pianoScale = 0f


        /**
         * Each constant is a Flutter method name matched in onMethodCall. USED_MEMORY and
         * TOTAL_MEMORY also serve as map keys in the rt_snapshot reply, so renaming them changes
         * that map as well.
         */
        private const val CHANNEL_NAME = "channel_name"
        private const val GET_DEVICE_CLASS = "get_device_class"
        private const val GET_DEVICE_SERIAL = "get_device_serial"
        private const val DEVICE_ID = "device_id"
        private const val CAMERA_SEARCH_RESULT = "camera_search_result"
        private const val ANDROID_ID = "android_id"
        private const val UPLOAD_WRITE_LOG = "upload_write_log"
        private const val WRITE_LOG = "write_log"
        private const val USED_MEMORY = "used_memory"
        private const val AVAILABLE_MEMORY = "available_memory"
        private const val OS_IS_HARMONY = "os_is_harmony"
        private const val AVAILABLE_MEMORY_FREE = "available_memory_free"
        private const val AVAILABLE_MEMORY_INACTIVE = "available_memory_inactive"
        private const val TOTAL_MEMORY = "total_memory"
        private const val OPEN_APP_STORE_SCORE_PAGE = "open_app_store_score_page"
        private const val MARKET_AVAILABLE = "market_available"
        private const val RT_SNAPSHOT = "rt_snapshot"
        private const val LOGIN_BROADCAST = "login_broadcast"
        private const val GET_SENSOR_ANONYMOUS_ID = "get_sensor_anonymous_id"
        private const val RANDOM_SENSOR_ANONYMOUS_ID = "random_sensor_anonymous_id"
        private const val RESET_SENSOR_ANONYMOUS_ID = "reset_sensor_anonymous_id"
        private const val INIT_SENSORS_ANALYTICS = "init_sensors_analytices"
        private const val SEND_SENSORS_ANALYTICS = "send_sensors_analytices"
        private const val TRACK_ID = "track_id"
        private const val LOGIN_SUCC = "login_succ"
        private const val OPEN_ASSETS_HTML = "open_assets_html"
        private const val SET_ORIENTATION = "set_orientation"
        private const val COCOS_VERSION_HOT = "cocos_version_hot"
        private const val OPEN_COCOS_MUSIC = "open_cocos_music"
        private const val DEVICE_HAS_CRASH_LOG = "device_has_crash_log"
        private const val UPLOAD_CRASH_WRITE_LOG = "upload_crash_write_log"
        private const val DEVICE_OAID = "device_oaid"
        private const val DEVICE_OAID_STATUS = "device_oaid_status"
        private const val BOARD_PLATFORM = "board_platform"
        private const val APM_CHANNEL_INITED = "apm_channel_inited"
        private const val DEVICE_USER_DEFINED_NAME = "device_user_defined_name"
        private const val CHECK_PIANO_INFO_VALID = "check_piano_info_valid"
        private const val DEVICE_FREESPACE = "device_freespace"
        private const val DEVICE_TOTALSPACE = "device_totalspace"
        private const val GET_VIVO_SMART_PACK_INFO = "get_vivo_smart_pack_info"
        private const val IS_OPEN_PLATFORM_OTHER_PAGE = "is_open_platform_other_page"
        private const val NATICE_CLOSE_ALL_PAGE = "natice_close_all_page"
        private const val HARMONY_VERSION = "harmony_version"

        private const val IS_TABLET_DEVICE = "is_tablet_device"
        private const val GET_DEVICE_FPS = "get_device_fps"

        /**
         * These few are public, unlike the rest, so code outside this class can use the same
         * method name strings.
         */
        const val SET_NATIVE_LANGUAGE = "set_native_language"
        private const val RELEASE_TIME = "release_time"
        private const val SHOW_NATIVE_TOAST = "show_native_toast"
        const val OPEN_PAYMENT_SCENE = "openPaymentScene"

        const val TURN_ON_LIGHT = "turn_on_light"
        const val TURN_OFF_LIGHT = "turn_off_light"
        const val TURN_OFF_ALL_LIGHT = "turn_off_all_light"

        private const val GET_OUTER_URI = "get_outer_uri"
        private const val OPEN_NATIVE_WEB_VIEW_MUSIC_SCORE = "open_native_web_view_music_score"
        private const val OPEN_NATIVE_WEB_VIEW = "open_native_web_view"

        private const val CONFIG_TTS_CONFIG: String = "config_tts_config"

        private const val OPEN_CAMERA_SEARCH_VIEW = "open_camera_search_view"

        private const val OPEN_NATIVE_WEB_VIEW_MUSIC_SCORE_WEB = "open_native_web_view_music_score_web"
        private const val OPEN_LITE_ADJUST = "open_lite_adjust"
        private const val DEVICE_IS_ADJUSTED = "device_is_adjusted"
        private const val AUTO_CONNECT_BLE = "auto_connect_ble"
        private const val CHANNEL_ID = "channel_id"

        private const val FETCH_FIRMWARE_VERSION = "fetch_firmware_version"
        private const val GET_DEVICE_CONNECT_STATE = "get_device_connect_state"

        private const val FREQ_VERIFY_AND_ADJUST = "freq_verify_and_adjust"
        private const val OPEN_BLE_PAGE = "open_ble_page"
        private const val SEND_RAW_MIDI = "send_raw_midi"
        private const val GET_DEVICE_CONNECT_TYPE = "get_device_connect_type"

        private const val START_FREQ_SCALE = "start_freq_scale"
        private const val STOP_FREQ_ADJUST = "stop_freq_adjust"
        private const val DEVICE_IS_ADJUST_TYPE = "device_is_adjust_type"

        private const val OPEN_CUSTOMER_SERVICE = "open_customer_service"
        private const val LOGOUT_SOBOT_SERVICE = "logout_sobot_service"
        private const val INIT_ZC_SOBOT = "init_zc_sobot"
        private const val INIT_THIRD_LIB = "init_third_lib"
        private const val INIT_OAID = "init_oaid"
        private const val GET_AB_TESTING_DATA = "get_ab_testing_data"
        private const val FINISH_APP = "finish_app"
        private const val SIGN_IN_WITH_GOOGLE = "sign_in_with_google"
        private const val OPEN_SELECT_ALBUM_PAGE = "open_select_album_page"
        private const val OPEN_PLAY_PAGE = "open_play_page"
        private const val UPDATE_IP = "update_ip"
        private const val MORNING_AUDIO_RT_CONFIG = "morning_audio_rt_config"
        private const val INIT_AUDIO_RT = "init_audio_rt"
        private const val SET_VALID_DEVICES = "set_valid_devices"

        private const val REQUEST_AUDIO_PERMISSION = "request_audio_permission"
        private const val OPEN_TIMBRE_SETTING = "open_timbre_setting"
        private const val DOWNLOAD_APK = "download_apk"
        private const val COMPRESS_VIDEO = "compress_video"
        private const val CANCEL_CONVERT_ALBUM_VIDEO_TO_MP4 = "cancel_convert_album_video_to_mp4"
        private const val GET_LOCAL_SERVER_STATUS = "get_local_server_status"
        private const val TAG = "FlutterMethodHandler"
        /**
         * Holds the last non-empty info string received by morning_audio_rt_config and starts
         * empty. open_cocos_music copies it into the launch JSON as sound_recognition_config, so
         * it takes effect only if it is sent before the lesson is opened.
         */
        private var morningAudioConfig = ""
        /**
         * Starts true, so the first cached score launch tries the local server. Only
         * LocalServerCallback.onError changes it, setting it to false, and nothing in this class
         * sets it back. After one failed start, later launches go straight to MusicScoreActivity
         * for the rest of the process.
         */
        private var serverAvailable = true
        /**
         * PermissionX calls this when the microphone was denied but can still be asked for again.
         * The dialog lists deniedList; confirming asks again and cancelling ends the request as
         * denied.
         */
        private fun showExplainDialog(scope: ExplainScope, deniedList: List<String>) {
            scope.showRequestReasonDialog(
                deniedList,
                "请允许音悦学堂访问您的麦克风",
                "确定",
                "取消"
            )
        }

        /**
         * Called when the denial can no longer be asked again in-app; the dialog offers to open
         * the app's system settings. If showing it throws, a toast with the settings path is shown
         * instead, so the user still gets the instruction.
         */
        private fun showForwardToSettingsDialog(scope: ForwardScope, deniedList: List<String>) {
            try {
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "请在设置中允许音悦学堂访问您的麦克风",
                    "确定",
                    "取消"
                )
            } catch (e1: Exception) {
                Toaster.show("请在设置-应用-音悦学堂-开启您的麦克风权限")
            }
        }



        /**
         * Turns the PermissionX outcome into 1 when every requested permission was granted and 0
         * otherwise. A MethodChannel.Result accepts only one reply and throws
         * IllegalStateException on a second one, which is caught and dropped here.
         */
        private fun handlePermissionResult(
            result : MethodChannel.Result,
            allGranted: Boolean, grantedList: List<String>,
            deniedList: List<String>
        ) {
            try {
                if (allGranted) {
                    result.success(1)
                } else {
                    result.success(0)
                }
            } catch (_: IllegalStateException) {}
        }
    }

    // Kept in the companion: a new handler is made each time the channel re-attaches, and the flag
    // must outlive it.
    var localServerAvailable: Boolean
        get() = serverAvailable
        set(value) { serverAvailable = value }
    /**
     * Only branches that call result.success or result.notImplemented answer Flutter; branches
     * such as the light, MIDI, logging and page-opening calls return no value. A return inside a
     * branch leaves the whole method, so it also skips the CallFlutter handler lookup at the end.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every method name except write_log is echoed to logcat. write_log lines go only through
        // LogUtils.
        if (call.method != WRITE_LOG) {
            Log.d("onMethodCall:", "${call.method}")
        }

        when (call.method) {
            // These two change the anonymous id without replying; Flutter must call
            // get_sensor_anonymous_id to read the new value.
            RANDOM_SENSOR_ANONYMOUS_ID -> TrackUtils.randomAnonymousId()
            RESET_SENSOR_ANONYMOUS_ID -> TrackUtils.resetAnonymousId()
            GET_SENSOR_ANONYMOUS_ID -> result.success(TrackUtils.getSensorAnonymousId())
            INIT_OAID -> {
            }
            RT_SNAPSHOT -> {
                // Gathers several readings into one map so Flutter gets them in a single round
                // trip. free_memory carries the same getAvailMem value that available_memory
                // returns on its own, and local_timestamp is this device's clock in milliseconds.
                val map = mutableMapOf<String, Any>()
                val usedMem = DeviceUtils.getUsedMem()
                val availableMem = DeviceUtils.getAvailMem()
                val totalMem = DeviceUtils.getTotalMem()
                val cpu = DeviceUtils.getCPUUsage()
                val timestamp = System.currentTimeMillis()
                map[USED_MEMORY] = usedMem
                map["free_memory"] = availableMem
                map[TOTAL_MEMORY] = totalMem
                map["cpu_percent"] = cpu
                map["local_timestamp"] = timestamp
                result.success(map)
            }
            MARKET_AVAILABLE -> {
                // Replies true or false for this app's own package name.
                val isAppInAnyMarket = AppStoreUtils.isAppInAnyStore(context, context.packageName)
                result.success(isAppInAnyMarket)
            }
            OPEN_APP_STORE_SCORE_PAGE -> {
                // The launch result reaches only the log, through AppStoreResultCallback; Flutter
                // gets no reply.
                AppStoreUtils.launchInEachMarket(context, context.packageName, AppStoreResultCallback())
            }
            USED_MEMORY -> result.success(DeviceUtils.getUsedMem())
            TOTAL_MEMORY -> result.success(DeviceUtils.getTotalMem())
            AVAILABLE_MEMORY -> result.success(DeviceUtils.getAvailMem())
            OS_IS_HARMONY -> result.success(DeviceUtils.isHarmonyOs())
            HARMONY_VERSION -> result.success(DeviceUtils.getHarmonyVersion())
            CAMERA_SEARCH_RESULT -> {}
            WRITE_LOG -> {
                // tag and msg are null when Flutter omits them and are passed to LogUtils as they
                // are.
                val tag = call.argument<String>("tag")
                val msg = call.argument<String>("msg")

                LogUtils.log(tag, msg)
            }
            GET_DEVICE_CLASS -> result.success(MidiDeviceMgr.getDeviceClass())
            DEVICE_ID -> result.success(DeviceUtils.getDeviceId())
            GET_DEVICE_FPS -> {
                // Replies the default display's refresh rate as a Float in frames per second, for
                // example 60.0 or 120.0.
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                result.success(windowManager.defaultDisplay.refreshRate)
            }
            ANDROID_ID -> result.success(DeviceUtils.getAndroidId())
            UPLOAD_WRITE_LOG -> {
                // 调用上传日志接口
                Thread {
                    // The arguments are read and the upload runs on a new thread, so onMethodCall
                    // returns at once; no result is ever sent back for this call.
                    val config = call.argument<String>("config")
                    val logName = call.argument<String>("logName")
                    val filePath = call.argument<String?>("filePath")
                    // Defaults to true. A missing key makes the !! throw, and a non-Boolean value
                    // fails the cast; both are caught, so the default stays.
                    var isRemoveFile: Boolean = true
                    try {
                        isRemoveFile = call.argument<Boolean>("isRemoveFile")!!
                    } catch (_: Exception) {}
                    val trigger = call.argument<String?>("trigger")
                    LogUtils.uploadLogFile(config, false, filePath, logName, isRemoveFile, trigger)
                }.start()
            }
            UPLOAD_CRASH_WRITE_LOG -> {
                // 调用上传日志接口
                Thread {
                    val config = call.argument<String>("config")
                    // Only config is read here; the second argument true is what sets this upload
                    // apart from upload_write_log, which passes false.
                    LogUtils.uploadLogFile(config, true)
                }.start()
            }
            // These two always reply fixed values: an empty string and true, whatever the device.
            DEVICE_OAID -> result.success("")
            DEVICE_OAID_STATUS -> result.success(true)
            BOARD_PLATFORM -> result.success(DeviceUtils.getBoardPlatform())
            CHANNEL_NAME -> result.success(DeviceUtils.getChannelName())
            // Reads the isCrash preference, defaulting to false; the as Boolean cast throws if a
            // value of another type is stored under that key.
            DEVICE_HAS_CRASH_LOG -> result.success(SharedPreferenceUtils.get(context, "isCrash", false) as Boolean)
            IS_TABLET_DEVICE -> {
                // Keeps only the size bits of screenLayout and compares them with LARGE. Large and
                // xlarge layouts count as tablets; small and normal layouts do not.
                val isTabletDevice = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                result.success(isTabletDevice)
            }
            APM_CHANNEL_INITED -> {
            }
            CHECK_PIANO_INFO_VALID -> {
                // MidiMessenger is asked only when all three checks pass in order: connected, has
                // a speaker, and isTheONESe false. Any failed check falls through to a false
                // reply. The return after the reply skips the CallFlutter lookup.
                if (MidiDeviceMgr.isConnected()) {
                    Log.e("----MIDI", "piano status connected")
                    if (MidiDeviceMgr.hasSpeaker()) {
                        Log.e("----MIDI", "piano status hasspeaker")
                        if (!MidiDeviceMgr.isTheONESe()) {
                            Log.e("----MIDI", "piano status not se")
                            result.success(MidiMessenger.isKeyboardInfoValidate())
                            return
                        }
                    }
                }
                Log.e("----MIDI", "piano status invalid")
                result.success(false)
            }

            DEVICE_USER_DEFINED_NAME -> result.success(DeviceUtils.getDeviceUserDefinedName())
            DEVICE_FREESPACE -> result.success(DeviceUtils.getFreeDiskSpaceInMB())
            DEVICE_TOTALSPACE -> result.success(DeviceUtils.getTotalDiskSpaceInMB())

            NATICE_CLOSE_ALL_PAGE -> {
                // 关闭乐谱，关闭web
                val currentActivity = AppCfg.getAppLifeCycle().getCurrentActivity()
                if ((currentActivity != null) && (currentActivity !is MainActivity)) {
                    // 关闭乐谱
                    if (currentActivity is MusicScoreActivity) {
                        currentActivity.finish()
                        result.success(1)
                        return
                    }
                    // 关闭webview
                    currentActivity.finish()
                    result.success(1)
                    return
                }
                result.success(1)
            }

            IS_OPEN_PLATFORM_OTHER_PAGE -> {
                // 返回平台其他页面是否打开
                val currentActivity = AppCfg.getAppLifeCycle().getCurrentActivity()
                Log.d("----COCOSRUNNING", "${AppCfg.getCocosRunning()}")
                result.success(
                    !((currentActivity == null ||
                        currentActivity is MainActivity) &&
                        !AppCfg.getCocosRunning()),
                )
            }

            CHANNEL_ID -> {
                // 返回 渠道号ID
                result.success(DeviceUtils.getChannelId())
            }

            OPEN_CAMERA_SEARCH_VIEW -> {
            }

            CONFIG_TTS_CONFIG -> {
            }

            OPEN_NATIVE_WEB_VIEW -> {
                // Only arguments Flutter actually sent are copied, so the web activity can tell a
                // missing key from a sent value. isLandspace is read under that spelling but
                // stored as isLandscape. isUseX5 is only logged, with a fixed false, and is never
                // put in the map.
                val map = hashMapOf<String, Any>()
                if (call.argument<Any>("userAgent") != null) {
                    map["userAgent"] = call.argument<Any>("userAgent")!!
                }
                if (call.argument<Any>("isMorning") != null) {
                    map["isMorning"] = call.argument<Any>("isMorning")!!
                }
                if (call.argument<Any>("userLeaveStatus") != null) {
                    map["userLeaveStatus"] = call.argument<Any>("userLeaveStatus")!!
                }
                if (call.argument<Any>("isLandspace") != null) {
                    map["isLandscape"] = call.argument<Any>("isLandspace")!!
                }
                if (call.argument<Any>("title") != null) {
                    map["title"] = call.argument<Any>("title")!!
                }
                if (call.argument<Any>("isThird") != null) {
                    map["isThird"] = call.argument<Any>("isThird")!!
                }
                if (call.argument<Any>("isUseX5") != null) {
                    LogUtils.log(TAG, "isUseX5MusicCore is :" + false)
                }

                // url is null when the argument is missing and is passed on without a check.
                NormalJsWebActivity.start(context, call.argument<String>("url"), map)
            }

            SEND_SENSORS_ANALYTICS -> {
                Log.d(TAG, "Track->Flutter Call event" + call.argument<Any>("sensorsType"))
                // See handleSensorsEvent for the accepted sensorsType values; nothing is replied.
                this.handleSensorsEvent(call)
            }
            SEND_RAW_MIDI -> {
                Log.d(TAG, "SEND_RAW_MIDI---------->")
                // midi_cmd must be a String, which is handed to the MIDI device as text. A missing
                // value only logs.
                val arg = call.argument<String>("midi_cmd")
                if (arg != null) {
                    Log.d(TAG, "SEND_RAW_MIDI->" + arg)
                    MidiDevice.getInstance().sendRawMidiString(arg)
                } else {
                    Log.d(TAG, "SEND_RAW_MIDI-> param error")
                }
            }
            TURN_ON_LIGHT -> {
                // Both pitch and color must be present; if either is missing, the call only logs
                // and no light command is sent.
                val pitch = call.argument<Int?>("pitch")
                val color = call.argument<Int?>("color")
                if (pitch != null && color != null) {
                    Log.d(TAG, "TURN_ON_LIGHT->" + pitch + " color:" + color)
                    MidiDevice.getInstance().turnOnLight(pitch, color)
                } else {
                    Log.d(TAG, "TURN_ON_LIGHT-> param error")
                }
            }
            TURN_OFF_LIGHT -> {
                val pitch = call.argument<Int?>("pitch")
                if (pitch != null) {
                    Log.d(TAG, "TURN_OFF_LIGHT->" + pitch)
                    MidiDevice.getInstance().turnOffLight(pitch)
                } else {
                    Log.d(TAG, "TURN_OFF_LIGHT-> param error")
                }
            }
            TURN_OFF_ALL_LIGHT -> {
                MidiDevice.getInstance().turnOffAllLights(true)
            }
            "piano_key_pressed_listen" -> {
                // A missing flag leaves key-press listening unchanged.
                val flag = call.argument<Boolean?>("flag")
                if (flag != null) {
                    Log.d(TAG, "PIANO_KEY_PRESSED_LISTEN->" + flag)
                    MidiDeviceMgr.setListenKeyPressed(flag)
                }
            }
            INIT_SENSORS_ANALYTICS -> {
                Log.d(TAG, "Track->Flutter Call Init")
                // Data collection is switched on before the install event is tracked, and both
                // happen on every init_sensors_analytices call.
                TrackUtils.enableDataCollect()
                TrackUtils.trackInstall()
                Log.d(TAG, "Track->Flutter Call Init end")
            }
            // Always replies an empty string.
            TRACK_ID -> result.success("")
            LOGIN_SUCC -> {
                // Sends a local broadcast with action login_succ and a responseToH5 extra shaped
                // like {"funName":"onLoginNeeded","funParams":"<token>"}. Only receivers
                // registered with LocalBroadcastManager in this process get it. A null token
                // leaves funParams out, because JSONObject.put with a null value removes the key.
                val token = call.argument<String>("token")
                val intent = Intent()
                intent.setAction("login_succ")
                val json = JSONObject()
                json.put("funName", "onLoginNeeded")
                json.put("funParams", token)
                intent.putExtra("responseToH5", json.toString())
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            INIT_ZC_SOBOT -> {
            }
            LOGOUT_SOBOT_SERVICE -> {
            }
            OPEN_ASSETS_HTML -> {
                // Same launch as open_native_web_view, but only title is forwarded.
                val map = hashMapOf<String, Any>()
                if (call.argument<Any>("title") != null) {
                    map["title"] = call.argument<Any>("title")!!
                }
                NormalJsWebActivity.start(context, call.argument<String>("url"), map)
            }
            GET_OUTER_URI -> {
                // Reads and then clears the stored outer URI, so it reaches Flutter once. A second
                // call replies an empty string until a new URI is stored.
                val outerUri = AppCfg.getOuterUri()
                var str = ""
                if (outerUri != null) {
                    str = outerUri.toString()
                }
                AppCfg.setOuterUri(null)
                result.success(str)
            }
            RELEASE_TIME -> {
                // The build time constant is fixed when the app is built, not read at run time.
                result.success(BuildConfig.BUILD_TIME)
            }
            SHOW_NATIVE_TOAST -> {
                val text = call.argument<String>("text")
                // A null or empty text shows nothing.
                if (!TextUtils.isEmpty(text)) {
                    Toaster.show(text)
                }
            }
            GET_AB_TESTING_DATA -> {
            }
            GET_LOCAL_SERVER_STATUS -> {
                // Reports the companion flag: true until a local server start has failed in this
                // process.
                LogUtils.log(TAG, "local server available" + localServerAvailable)
                result.success(localServerAvailable)
            }
            SET_NATIVE_LANGUAGE -> {
                val language = call.argument<String>("language")
                // A missing language is ignored and nothing is replied.
                if (language != null) {
                    applyLanguage(language)
                }
            }
            SET_ORIENTATION -> {
                // orientation is read as Int?; a missing value takes the landscape branch of
                // configureOrientation.
                configureOrientation(call.argument("orientation"))
            }
            COCOS_VERSION_HOT -> {
                sendVersionInfo(result)
            }
            OPEN_COCOS_MUSIC -> {
                // Builds the AppActivity launch JSON from three arguments plus state set by
                // earlier calls: morningAudioConfig, the BLE address in AppCfg and pianoScale.
                val lessonConfig = call.argument<String>("lesson_config")
                val ossConfig = call.argument<String>("oss_config")
                val pianoVerify = call.argument<String>("piano_verify")
                Log.d(TAG, "ble config: " + AppCfg.getBleAddress() + ", soundRecognitionConfig[" + this + "]")
                val json = JSONObject()
                json.put("lesson_config", lessonConfig)
                json.put("sound_recognition_config", morningAudioConfig)
                json.put("oss_config", ossConfig)
                // piano_verify becomes 1 only for the exact string "1"; null, "0" or any other
                // text gives 0.
                if (pianoVerify == "1") {
                    json.put("piano_verify", 1)
                } else {
                    json.put("piano_verify", 0)
                }
                // ble_config is a JSON string nested inside the launch JSON, such as {"address":
                // "<address>"}, not a nested object. It is added only when a non-empty address is
                // stored.
                if (!TextUtils.isEmpty(AppCfg.getBleAddress())) {
                    // 蓝牙钢琴配置
                    val bleConfig: String =
                        "{\"address\": \"${AppCfg.getBleAddress()}\"}"
                    json.put("ble_config", bleConfig)
                }

                if (pianoScale > 0) {
                    json.put("piano_scale", pianoScale)
                }

                // USB MIDI connections are closed before AppActivity starts.
                MidiDevice.getInstance().closeUsbConnections()
                // FLAG_ACTIVITY_NO_ANIMATION and the later overridePendingTransition(0, 0) both
                // remove the switch animation. The as? cast skips the latter when context is not
                // an Activity.
                val intent = Intent(context, AppActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.putExtra("extra_data", json.toString())
                context.startActivity(intent)

                (context as? Activity)?.overridePendingTransition(0, 0)
            }

            OPEN_NATIVE_WEB_VIEW_MUSIC_SCORE -> {
                // 打开 music core
                LogUtils.log(TAG, "isUseX5MusicCore is :" + false)
                // Goes through openMusicScore, which may first start the local server and only
                // then open the score.
                openMusicScore(call.argument<String>("url"), call.argument<String>("params"))
            }

            GET_DEVICE_CONNECT_TYPE -> {
                result.success(MidiDeviceMgr.getConnectType())
            }
            GET_DEVICE_SERIAL -> {
                result.success(MidiDeviceMgr.getDeviceSerialNumber())
            }
            GET_DEVICE_CONNECT_STATE -> {
                result.success(MidiDeviceMgr.getConnectState())
            }
            FETCH_FIRMWARE_VERSION -> {
                val version = MidiDeviceMgr.getFirmwareVersion()
                // A null or empty firmware version both become an empty string, so Flutter never
                // receives null here.
                result.success(if (version.isNullOrEmpty()) "" else version)
            }
            START_FREQ_SCALE -> {

            }

            STOP_FREQ_ADJUST -> {

            }
            OPEN_SELECT_ALBUM_PAGE -> {
            }
            OPEN_PLAY_PAGE -> {
                val params = call.argument<String?>("params")
                // Missing or empty params shows a toast and returns, which also skips the
                // CallFlutter lookup.
                if (params.isNullOrEmpty()) {
                    Toaster.show("未找到视频资源")
                    return
                }
                PlayerActivity.start(context, params)
            }
            OPEN_CUSTOMER_SERVICE -> {
            }
            FREQ_VERIFY_AND_ADJUST -> {
            }
            DEVICE_IS_ADJUSTED -> {
                // Inverts deviceNotAdjusted, so true means the device is adjusted.
                result.success(!MidiDeviceMgr.deviceNotAdjusted())
            }
            DEVICE_IS_ADJUST_TYPE -> {
                // 是否是校频类型
                result.success(MidiDeviceMgr.isAdjustType())
            }
            INIT_THIRD_LIB -> {
            }
            UPDATE_IP -> {
            }
            AUTO_CONNECT_BLE -> autoConnectBle()

            MORNING_AUDIO_RT_CONFIG -> {
                val info = call.argument<String?>("info")
                Log.d(TAG, "morning_audio_rt_config: $info")
                // Only a non-empty info replaces the stored config. An empty or missing one keeps
                // the previous value and returns early.
                if (info.isNullOrEmpty()) {
                    LogUtils.log(TAG, "morning audio config err")
                    return
                }
                morningAudioConfig = info
            }
            SET_VALID_DEVICES -> {
                val devices = call.argument<String?>("devices")
                // The raw devices string is passed on unparsed; a missing value only logs.
                if (devices != null) {
                    Log.d(TAG, "validCheck:server_devices$devices")
                    MidiDeviceMgr.setValidPianoDevices(devices)
                } else {
                    Log.d(TAG, "validCheck: no devices")
                }
            }
            OPEN_PAYMENT_SCENE -> {
                // call.arguments is turned into text with toString and parsed by
                // safeBuildJSONObject. The method name openPaymentScene becomes the event_name of
                // the broadcast to Cocos.
                val message = JSONObjectUtil.safeBuildJSONObject(call.arguments.toString())
                sendAppMessageToCocos(call.method, message)
            }

            REQUEST_AUDIO_PERMISSION -> {
                // context must be a FragmentActivity for PermissionX.init, and the cast throws
                // otherwise. The reply is sent later from the request callback: 1 when the
                // microphone is granted, 0 when not.
                PermissionX.init((context as FragmentActivity))
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .onExplainRequestReason { scope, deniedList ->
                        showExplainDialog(scope, deniedList)
                    }
                    .onForwardToSettings { scope, deniedList ->
                        showForwardToSettingsDialog(scope, deniedList)
                    }
                    .request { allGranted, grantedList, deniedList ->
                        handlePermissionResult(result, allGranted, grantedList, deniedList)
                    }
            }
            "connect_ble_device" -> {
                // address is null when missing and is passed to connectBle without a check.
                val address = call.argument<String?>("address")
                BleDeviceMgr.getInstance().connectBle(address)
            }
            "disconnect_ble_device" -> {
                BleDeviceMgr.getInstance().disconnectBle()
            }
            "open_ble_setting" -> {
                BleDeviceMgr.getInstance().requestEnableBluetooth(context)
            }
            OPEN_BLE_PAGE -> {
            }
            "query_ble_devices" -> {
                BleDeviceMgr.getInstance().checkBlePermission(context)
            }
            "check_ble_permission" -> {
                BleDeviceMgr.getInstance().requestBlePermissions(context)
            }
            "query_ble_stop" -> {
                BleDeviceMgr.getInstance().stopScanBle()
            }
            LOGIN_BROADCAST -> {
                // Only reads uuid. An empty value returns early and skips the CallFlutter lookup;
                // otherwise the branch itself does nothing.
                val loginWith = call.argument<String?>("uuid")
                if (loginWith.isNullOrEmpty()) {
                    return
                }
            }
            SIGN_IN_WITH_GOOGLE -> {
                // The Result is handed to SignInResultCallback, which replies when sign-in
                // finishes rather than now.
                GoogleServiceMgr.getInstance().signIn(context, SignInResultCallback(result))
            }
            FINISH_APP -> {
                // The activity is finished, then System.exit(0) ends the whole process. Nothing
                // after it runs, including the CallFlutter lookup, and no reply reaches Flutter.
                if (context is Activity) {
                    (context as Activity).finish()
                }
                System.exit(0)
            }
            OPEN_TIMBRE_SETTING -> {
                Log.d(TAG, "open timbre setting")
                // Two guards, each with its own toast: a piano must be connected, then it must
                // have a speaker. checkQueryDeviceInfoResult runs before TimbreSettingsActivity
                // opens, which needs context to be an Activity.
                if (!MidiDeviceMgr.isConnected()) {
                    // 未连接设备
                    Toaster.show(R.string.please_connect_to_the_piano)
                    return
                }

                if (!MidiDeviceMgr.hasSpeaker()) {
                    Toaster.show(R.string.not_support_timbre_setting)
                    return
                }
                MidiDeviceMgr.checkQueryDeviceInfoResult()
                TimbreSettingsActivity.start((context as Activity))
            }
            DOWNLOAD_APK -> {
                // 下载
                val version = VersionDownloadManager(context)
                val url = call.argument<String?>("url")
                // 命名
                val fileName = "AI-PeiLian.apk"
                version.startDownload(url, fileName)
            }

            "callback_seq" -> {
                try {
                    // The remove key must be an Int, so seq is read as any Number and converted; a
                    // missing seq makes the Number cast throw, which the catch absorbs.
                    val callbacks = CallFlutter.getInstance().pendingMessages
                    // The pending call keyed by the sequence value is dropped once Flutter
                    // acknowledges it, which stops its resends. A missing key or a failure is
                    // ignored.
                    callbacks.remove((call.argument<Any>("seq") as Number).toInt())
                } catch (e: Exception) {}
            }

            else -> result.notImplemented()
        }

        try {
            // 按方法名查找处理器并回调
            val handlers = CallFlutter.getInstance().handlers
            handlers[call.method]?.handle(call, result)
        } catch (e: Exception) {
            Log.e("CallNative Error:", e.toString())
        }
    }
    /**
     * Only logs whether an app store page opened; nothing is sent to Flutter.
     */
    class AppStoreResultCallback : AppStoreUtils.AppStoreCallback {
        override fun onLaunched() {
            LogUtils.log(TAG, "open app store success")
        }

        override fun onFailed() {
            LogUtils.log(TAG, "open app store fail")
        }
    }

    /**
     * Replies once per sign-in. Success sends the user map; failure sends null, so a null reply is
     * how failure reaches Flutter. The error code and message stay in the log.
     */
    class SignInResultCallback(private val result: MethodChannel.Result) : LoginCallback {

        override fun onLoginSuccess(user: Map<*, *>?) {
            Log.d(TAG, "onSignInSuccess")
            result.success(user)
        }

        override fun onLoginFailed(errorCode: Int, msg: String) {
            Log.e(TAG, "onSignInFailed:" + msg)
            result.success(null)
        }
    }

    /**
     * 处理神策日志数据
     */
    private fun handleSensorsEvent(call: MethodCall) {
        // Dispatches on sensorsType, and a missing or unknown type does nothing. Login,
        // RegisterProperTies and both profile calls skip values that are null, empty or the
        // literal text "null". Track needs only eventName and sends an empty string in place of
        // such data.
        val sensorsType = call.argument<String>("sensorsType")

        if (sensorsType != null) {
            when (sensorsType) {
                "Login" -> {
                    val userId = call.argument<String>("id")
                    if (!userId.isNullOrEmpty() && userId != "null") {
                        TrackUtils.login(userId)
                    }
                }
                "RegisterProperTies" -> {
                    val registerProperTies = call.argument<String>("jsonData")
                    if (!registerProperTies.isNullOrEmpty() && registerProperTies != "null") {
                        TrackUtils.registerSuperProperties(registerProperTies)
                    }
                }

                "Track" -> {
                    val eventName = call.argument<String>("eventName")
                    if (eventName != null) {
                        val data = call.argument<String>("jsonData")
                        TrackUtils.track(eventName, if (data.isNullOrEmpty() || data == "null") "" else data)
                    }
                }
                "SetUserProfileOnce" -> {
                    val profile = call.argument<String>("jsonData")
                    if (!profile.isNullOrEmpty() && profile != "null") {
                        TrackUtils.setUserProfileOnce(profile)
                    }
                }
                "SetUserProfile" -> {
                    val profile = call.argument<String>("jsonData")
                    if (!profile.isNullOrEmpty() && profile != "null") {
                        TrackUtils.setUserProfile(profile)
                    }
                }
                "EnableLog" -> {
                    var enableLog = false
                    if (call.argument<Any>("enable") != null) {
                        // enable must be a Boolean; any other type throws ClassCastException out
                        // of onMethodCall. A missing value turns logging off.
                        enableLog = call.argument<Any>("enable")!! as Boolean
                    }
                    TrackUtils.enableLog(enableLog)
                }
            }
        }
    }

    /**
     * 自动连接蓝牙设备
     */
    private fun autoConnectBle() {
        // Runs only when the stored BLE connect type equals 1002. Then init and canScanBle must
        // both return true. Only after that is auto connect turned on, the listener set and
        // scanning started, with the listener in place before startScan.
        if (SharePreHelper.getInstance().getBleConnectType() != 1002) {
            return
        }
        BleMidiConnManager.getInstance().apply {
            if (init(context)) {
                if (canScanBle()) {
                    setAutoConnect()
                    setOnBleMidiDeviceEventListener(BleMidiDeviceListener())
                    startScan()
                }
            }
        }
    }

    /**
     * Apart from logging, only onDeviceStatusChanged acts. A connected status stores the device
     * address in AppCfg, which open_cocos_music later puts into ble_config.
     */
    class BleMidiDeviceListener : OnBleMidiDeviceEventListener {
        @SuppressLint("MissingPermission")
        override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
            Log.d(TAG, "onDeviceFound: ${device.name}")
        }

        @SuppressLint("MissingPermission")
        override fun onDeviceLost(device: BluetoothDevice) {
            Log.d(TAG, "onDeviceLost: ${device.name}")
        }

        @SuppressLint("MissingPermission")
        override fun onDeviceStatusChanged(device: BluetoothDevice, status: Int, connectStatus: Int) {
            if (BleStatusUtils.isConnectedStatus(status)) {
                AppCfg.setBleAddress(device.address)
            }
            Log.d(TAG, "onDeviceStatusChanged: ${device.name}$status$connectStatus")
        }

        override fun onMidiScanStatusChanged(status: Boolean) {
            Log.d(TAG, "onMidiScanStatusChanged: $status")
        }
    }

    /**
     * Returns a callback that replies on the UI thread through runOnUiThread, converting a
     * JSONObject to a Map first. When context is not a MainActivity, no reply is sent. Errors from
     * result.success, including a second reply, are swallowed.
     */
    private fun abtestCallback(paramKey: String, result: MethodChannel.Result): (Any?) -> Unit {
        return { resultData ->
            Log.d(TAG, "paramName: $paramKey" +
                ";  result： $resultData" )
            if (context is MainActivity) {
                val activity = context as MainActivity
                // 切到主线程
                activity.runOnUiThread {
                    try {
                        if (resultData is JSONObject) {
                            result.success(JSONObjectUtil.toMap(resultData))
                        } else {
                            result.success(resultData)
                        }
                    } catch (e: Exception) {}
                }
            }
        }
    }

    private fun openMusicScore(url: String?, params: String?) {
        // Missing url or params returns silently. The appToken is stored in AppCfg on both paths.
        // When enableCache equals 2 and the local server is still considered available, the score
        // opens only after the server reports success through LocalServerCallback; otherwise
        // MusicScoreActivity opens at once.
        if (url.isNullOrEmpty() || params.isNullOrEmpty()) {
            return
        }

        val paramsJson = JSONObjectUtil.safeBuildJSONObject(params)
        val token = JSONObjectUtil.safeReadString(paramsJson, "appToken")
        AppCfg.setToken(token)
        val enableCache = JSONObjectUtil.safeReadInt(paramsJson, "enableCache")
        // 启用缓存，并且server可用
        if (enableCache == 2 && localServerAvailable) {
            val packUrl = JSONObjectUtil.safeReadString(paramsJson, "enginePackPath")
            val deployDir = JSONObjectUtil.safeReadString(paramsJson, "engineDeployPath")
            val packType = JSONObjectUtil.safeReadString(paramsJson, "enginePackType")
            val packCrc = JSONObjectUtil.safeReadString(paramsJson, "enginePackCrc")
            val packInfo = JSONObjectUtil.safeReadString(paramsJson, "enginePackResInfo")
            val port = JSONObjectUtil.safeReadInt(paramsJson, "localServerPort")
            // The server root is set to the deploy path before the service is bound, so it is in
            // place when the server starts.
            LocalWebsite.setWebServerRoot(deployDir)

            if (context is MainActivity) {
                val mainActivity = context as MainActivity
                // The progress dialog shown here is dismissed by LocalServerCallback on both
                // success and error.
                mainActivity.showProgressDialog()
            }

            val startTime = System.currentTimeMillis()
            LocalServiceManager.getInstance().setLessonInfo(paramsJson, url)
            LogUtils.log(TAG, "apache server: path=$deployDir")
            // The callback is set before bindService, so a fast success or error is not lost. It
            // carries url and params so that success can open the score afterwards.
            LocalServiceManager.getInstance().setCallback(LocalServerCallback(startTime, this, url, params))
            // bindService needs an Activity; the cast throws if context is not one.
            LocalServiceManager.getInstance().bindService((context as Activity), port)
        } else {
            // 未启用缓存或者server不可用
            MusicScoreActivity.start((context as Activity), url, params)
        }
    }

    /**
     * startTime measures elapsed_time. handler is kept to clear its server flag and reach its
     * context. url and params are kept to open the score after a successful start.
     */
    class LocalServerCallback(
        private val startTime: Long,
        private val handler: FlutterMethodHandler,
        private val url: String?,
        private val params: String?
    ) : LocalServiceManager.LocalServiceCallback {
        /**
         * Marks the local server as unavailable, so later openMusicScore calls skip it, then
         * dismisses the progress dialog. The score is not opened on this path.
         */
        override fun onError(errorMessage: String?) {
            LogUtils.log(TAG, "apache server error $errorMessage")
            val endTime = System.currentTimeMillis()
            val errorReportData = LocalServiceManager.getInstance().buildStatusJson()
            try {
                // elapsed_time is in milliseconds; for example, a start at 1000 and an error at
                // 1350 gives 350. start_result is 2 here and 0 in onSuccess.
                errorReportData.put("elapsed_time", endTime - startTime)
                errorReportData.put("start_result", 2)
            } catch (e: JSONException) {}
            handler.localServerAvailable = false

            if (BuildConfig.RELEASE_TYPE != "RELEASE") {
                val extra = String.format("{\"errorMsg\":%s}", errorMessage)
            }

            if (handler.context is MainActivity) {
                (handler.context as MainActivity).dismissDialog()
            }
        }

        /**
         * Dismisses the dialog, clears the Sonic cache, then opens the score with the url and
         * params captured when the callback was made. handler.context must be an Activity here, or
         * the cast throws.
         */
        override fun onSuccess() {
            LogUtils.log(TAG, "apache server success")
            val endTime = System.currentTimeMillis()
            val reportData = LocalServiceManager.getInstance().buildStatusJson()
            try {
                reportData.put("start_result", 0)
                reportData.put("elapsed_time", endTime - startTime)
            } catch (e: JSONException) {}
            if (handler.context is MainActivity) {
                (handler.context as MainActivity).dismissDialog()
            }
            SonicEngine.getInstance().cleanCache()
            MusicScoreActivity.start((handler.context as Activity), url, params)
        }
    }

    /**
     * Only 0 selects portrait and clears full screen; any other value, or null, selects sensor
     * landscape and sets full screen. Each branch acts only when the requested orientation
     * differs, so repeating a call leaves the window flags alone. Nothing happens when context is
     * not an Activity.
     */
    private fun configureOrientation(orientation: Int?) {
        if (context is Activity) {
            val activity = context as Activity
            if ((orientation != null) && orientation == 0) {
                if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            } else {
                Log.d(TAG, "configOrientation 2: $orientation")
                if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ) {
                    activity.requestedOrientation = ActivityInfo
                        .SCREEN_ORIENTATION_SENSOR_LANDSCAPE

                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }
    }

    private fun applyLanguage(language: String) {
        // The language is saved under application_language through the application context, then
        // LangUtil.updateConfiguration is applied to this handler's context.
        SharedPreferenceUtils.put(AppCfg.getAppContext(), "application_language", language)
        // 设置当前语言
        LangUtil.updateConfiguration(context)
    }

    /**
     * Sends {"event_name": eventName, "event_params": message} as the extra string of a broadcast
     * with action app_call_cocos_event_receiver. It uses context.sendBroadcast, not
     * LocalBroadcastManager as login_succ does. A JSONException only logs, and then no broadcast
     * is sent.
     */
    fun sendAppMessageToCocos(eventName: String?, message: JSONObject?) {
        Log.d(TAG, "sendAppMessageToCocos: $eventName")
        val intent = Intent()
        intent.setAction("app_call_cocos_event_receiver")
        val json = JSONObject()
        try {
            json.put("event_name", eventName)
            json.put("event_params", message)
            intent.putExtra("extra", json.toString())
            context.sendBroadcast(intent)
        } catch (e: JSONException) {
            Log.d(TAG, "sendAppMessageToCocos: $eventName has error:${e.localizedMessage}")
        }
    }

    private fun notifyResult(command: String, isSucc: Any?, result: MethodChannel.Result?, errorCode: Int?) {
    }

    /**
     * Reads two JSON asset files and replies with base_version, hot_version and commit_id. If
     * either file cannot be opened, assets.open throws IOException before the reply, so Flutter
     * gets no value.
     */
    private fun sendVersionInfo(result: MethodChannel.Result) {
        // AssetManager paths are relative to the assets root, so these look inside an assets
        // folder within it. The reader is closed after the whole file is read into one String.
        val readAsset = { file: String ->
            context.assets.open(file).bufferedReader().use { it.readText() }
        }
        val versionInfo = mutableMapOf<String, String>()
        // 获取原始平台版本号
        val baseInfo =
            JSONObjectUtil.safeBuildJSONObject(readAsset("assets/base_version.json"))
        val baseVersion = JSONObjectUtil.safeReadString(baseInfo, "version")
        Log.d(TAG, "baseVersion base: $baseVersion")
        versionInfo["base_version"] = baseVersion
        // 获取hot版本号，commit_id
        val hotInfo =
            JSONObjectUtil.safeBuildJSONObject(readAsset("assets/hot/hot_version.json"))
        val hotVersion = JSONObjectUtil.safeReadString(hotInfo, "version")
        val commitId = JSONObjectUtil.safeReadString(hotInfo, "commit_id")
        Log.d(TAG, "baseVersion hot: $hotVersion, $commitId")
        versionInfo["hot_version"] = hotVersion
        versionInfo["commit_id"] = commitId
        // 返回版本号，commit_id
        result.success(versionInfo)
    }
}
