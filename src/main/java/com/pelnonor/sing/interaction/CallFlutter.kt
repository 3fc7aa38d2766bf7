/*
 * Sends native events to Flutter over one method channel and keeps resending them until Flutter
 * acknowledges them. Most senders build their arguments with newCallArguments, which stamps a
 * sequence number and time, stores that same map in pendingMessages and starts the timer; the
 * sender then adds its own keys and calls invokeMethod. While pendingMessages is not empty, each
 * timer tick reposts every stored call on the main handler, and once it is empty the timer cancels
 * itself. Calls coming from Flutter go to the FlutterMethodHandler set in attachToEngine, which
 * must run before any send, and native handlers are registered by method name in handlers.
 */
package com.pelnonor.sing.interaction

import android.content.Context
import android.util.Log
import androidx.annotation.NonNull
import com.pelnonor.sing.utils.JSONObjectUtil
import com.pelnonor.sing.utils.LogUtils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap
import org.cocos2dx.javascript.AppCfg
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Process-wide bridge to Flutter; obtain it through getInstance(), and call attachToEngine before any
 * notify or callFlutter method.
 */
class CallFlutter private constructor() {

    /**
     * Last sequence number handed out; newCallArguments pre-increments it, so the first message
     * gets 1, and past Int.MAX_VALUE it wraps to negative values as Kotlin Int arithmetic does.
     */
    var seq: Int = 0

    private var context: Context? = null

    /**
     * Both channels are set only in attachToEngine; a send before that throws
     * UninitializedPropertyAccessException, which the senders' try blocks catch and log, while any
     * entry newCallArguments already registered stays in pendingMessages for the timer to retry.
     */
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel

    /**
     * Native handlers keyed by method name; registering the same name again replaces the earlier
     * handler.
     */
    val handlers: MutableMap<String, NativeMethodHandler> = mutableMapOf()

    fun registerMethodHandler(methodName: String, handler: NativeMethodHandler) {
        handlers[methodName] = handler
    }

    fun setEventStreamHandler(handler: EventChannel.StreamHandler) {
        // Not wrapped in try, so calling this before attachToEngine throws because eventChannel is
        // still uninitialized.
        this.eventChannel.setStreamHandler(handler)
    }

    /**
     * Binds both channels to this engine's messenger; calling it again rebinds them to the new
     * engine, and later sends and resends go there.
     */
    fun attachToEngine(@NonNull flutterEngine: FlutterEngine, context: Context) {
        this.context = context
        this.methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
        // Incoming calls from Flutter on this channel are routed to a new FlutterMethodHandler
        // built with the given context.
        this.methodChannel.setMethodCallHandler(FlutterMethodHandler(context))
        this.eventChannel = EventChannel(flutterEngine.dartExecutor.binaryMessenger, EVENT_CHANNEL_NAME)
    }

    fun notifyMidiDeviceConnected() {
        // The message is registered for resending before the try, so even if invokeMethod throws,
        // the timer will send it again.
        val arguments: MutableMap<String, Any> =
            newCallArguments(MIDI_DEVICE_CONNECTED)
        try {
            methodChannel.invokeMethod(MIDI_DEVICE_CONNECTED, arguments, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifyMidiDeviceDisconnected() {
        val arguments: MutableMap<String, Any> =
            newCallArguments(MIDI_DEVICE_DISCONNECTED)
        try {
            methodChannel.invokeMethod(MIDI_DEVICE_DISCONNECTED, arguments, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifyMidiDeviceInvalidIdConnected() {
        val arguments: MutableMap<String, Any> =
            newCallArguments(MIDI_DEVICE_INVALID_ID_CONNECTED)
        try {
            methodChannel.invokeMethod(MIDI_DEVICE_INVALID_ID_CONNECTED, arguments, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifyCocosReqPianoVerify() {
        Log.d("AppActivity.TAG", "onCocosReqOpenPianoVerifyPage")
        try {
            val arguments = newCallArguments("cocos_req_piano_verify")
            methodChannel.invokeMethod("cocos_req_piano_verify", arguments, null)
            Log.d("AppActivity.TAG", "onCocosReqOpenPianoVerifyPage sended")
        } catch (e: Exception) {
            Log.e("AppActivity.TAG", "onCocosReqOpenPianoVerifyPage error:" + e.localizedMessage)
            e.printStackTrace()
        }
    }

    fun notifyTimbreSettingClose() {
        try {
            val arguments: MutableMap<String, Any> =
                newCallArguments(CALL_BACK_TIMBRE_SETTING_CLOSE)
            methodChannel.invokeMethod(CALL_BACK_TIMBRE_SETTING_CLOSE, arguments, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The default LoggingResult only logs Flutter's reply; pass another result to act on it.
     */
    fun callFlutterScoreMsg(@NonNull code: Int, params: String, result: LoggingResult = LoggingResult()) {
        val arguments: MutableMap<String, Any> = newCallArguments(CALL_BACK_MUSIC_SCORE)
        // These keys go into the same map held in pendingMessages, so every resend carries code
        // and params too.
        arguments["code"] = code
        arguments["params"] = params
        try {
            methodChannel.invokeMethod(CALL_BACK_MUSIC_SCORE, arguments, result)
        } catch (e: Exception) {
            Log.i("callFlutterScoreMsg", e.message.toString())
        }
    }

    fun callFlutterWebViewCallBack(code: Int, params: String) {
        try {
            val arguments = newCallArguments(WEB_VIEW_CALL_BACK)
            arguments["code"] = code
            arguments["params"] = params
            methodChannel.invokeMethod(WEB_VIEW_CALL_BACK, arguments, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callFlutterMusicVideo(code: Int, params: String) {
        try {
            val arguments = newCallArguments(CALL_BACK_MUSIC_VIDEO)
            arguments["code"] = code
            arguments["params"] = params
            methodChannel.invokeMethod(CALL_BACK_MUSIC_VIDEO, arguments, null)
        } catch (e: Exception) {
            Log.e("onScoreVideoCallback", "error: ", e)
        }
    }

    fun callFlutterFreqResult(code: Int, result: String) {
        // seq and time are fixed here on the calling thread; only the invokeMethod is deferred to
        // the main handler.
        val arguments = newCallArguments(CALL_FREQ_RESULT)
        arguments["code"] = code
        arguments["params"] = result
        AppCfg.getMainHandler().post { postFreqResult(arguments) }
    }

    private fun postFreqResult(arguments: MutableMap<String, Any>) {
        try {
            methodChannel.invokeMethod(CALL_FREQ_RESULT, arguments, null)
        } catch (e: Exception) {
            Log.i("callFlutterFreqResult", e.message.toString())
        }
    }

    /**
     * 选择本地视频文件返回到flutter
     */
    fun callFlutterSelectAlbumFile(code: Int, params: String) {
        try {
            val arguments = newCallArguments(SELECT_ALBUM_FILE)
            arguments["code"] = code
            arguments["params"] = params
            methodChannel.invokeMethod(SELECT_ALBUM_FILE, arguments, null)
        } catch (e: Exception) {
            LogUtils.log(TAG, "selectVideo")
            Log.e("selectVideoCallback", "error: ", e)
        }
    }

    fun callFlutterSelectVideoCover(code: Int, params: String) {
        try {
            val arguments = newCallArguments(SELECT_VIDEO_COVER)
            arguments["code"] = code
            arguments["params"] = params
            methodChannel.invokeMethod(SELECT_VIDEO_COVER, arguments, null)
        } catch (e: Exception) {
            Log.e("selectVideoCallback", "error: ", e)
        }
    }

    fun callFlutterBleMethod(method: String, params: MutableMap<String, Any>) {
        try {
            val arguments = newCallArguments(method)
            // putAll runs after seq and time are set, so a params key named seq or time replaces
            // them; for example params {seq: 7} sends seq 7 while pendingMessages keeps the entry
            // under the original number.
            arguments.putAll(params)
            methodChannel.invokeMethod(method, arguments, null)
        } catch (e: Exception) {
            Log.e("AppActivity.TAG", "onBleCallFlutter error:" + e.localizedMessage)
            e.printStackTrace()
        }
    }

    fun callFlutterNativeMethod(method: String, params: MutableMap<String, Any>) {
        try {
            val arguments = newCallArguments(method)
            arguments.putAll(params)
            methodChannel.invokeMethod(method, arguments, null)
        } catch (e: Exception) {
            Log.e("AppActivity.TAG", "onNativeCallFlutter error:" + e.localizedMessage)
            e.printStackTrace()
        }
    }

    fun callFlutterRefreshAdultPage(params: String) {
        try {
            val arguments = newCallArguments("cocos_req_app_refresh")
            // If params is not valid JSON, JSONObject throws, the catch logs it and nothing is
            // sent now; the entry already registered holds only seq and time.
            val paramMap = JSONObjectUtil.toMap(JSONObject(params))
            arguments.putAll(paramMap)
            methodChannel.invokeMethod("cocos_req_app_refresh", arguments, null)
        } catch (e: Exception) {
            Log.e("AppActivity.TAG", "onCocosReqRefreshAdultPage error:" + e.localizedMessage)
            e.printStackTrace()
        }
    }

    fun callFlutterOpenPayment(params: String) {
        try {
            val arguments = newCallArguments("openPaymentScene")
            val paramMap = JSONObjectUtil.toMap(JSONObject(params))
            arguments.putAll(paramMap)
            methodChannel.invokeMethod("openPaymentScene", arguments, null)
        } catch (e: Exception) {
            Log.e("AppActivity.TAG", "onCocosRequestOpenPay error:" + e.localizedMessage)
            e.printStackTrace()
        }
    }

    /**
     * 将外部传入的URI转交Flutter处理
     * @param uri URI
     */
    fun callDealOuterUri(uri: String?) {
        try {
            LogUtils.log(TAG, "MTMTMT processOuterIntent--CallFlutter.onDealOuterUri$uri")
            // Sends the raw URI, possibly null, instead of a seq map, so this call is not
            // registered in pendingMessages and is never resent.
            methodChannel.invokeMethod(CALL_DEAL_OUTER_URI, uri, null)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.log(TAG, "MTMTMT processOuterIntent--CallFlutter.onDealOuterUri error$e")
        }
    }

    /**
     * Unlike callFlutterScoreMsg, any MethodChannel.Result may be passed here.
     */
    fun callFlutterTTS(@NonNull content: String, result: MethodChannel.Result = LoggingResult()) {
        val arguments = newCallArguments(CALL_FLUTTER_TTS)
        arguments["content"] = content
        try {
            methodChannel.invokeMethod(CALL_FLUTTER_TTS, arguments, result)
        } catch (e: Exception) {
            Log.i("callFlutterTTS :", e.toString())
        }
    }

    fun callFlutterCameraSearchResult(file: String) {
        try {
            val arguments = newCallArguments(CALL_CAMERA_SEARCH)
            arguments["filePath"] = file
            methodChannel.invokeMethod(CALL_CAMERA_SEARCH, arguments, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callFlutterAudioRecordMsg(@NonNull code: Int, params: String, result: LoggingResult = LoggingResult()) {
        // Logs only the length of params, not its content.
        LogUtils.log(TAG, "callFlutterAudioRecordMsg: [$code], [" + params.length + "]")
        val arguments: MutableMap<String, Any> =
            newCallArguments(CALL_BACK_MUSIC_SCORE_AUDIO_RECORD)
        arguments["code"] = code
        arguments["params"] = params
        try {
            methodChannel.invokeMethod(CALL_BACK_MUSIC_SCORE_AUDIO_RECORD, arguments, result)
        } catch (e: Exception) {
            Log.i("callFlutterScoreMsg", e.message.toString())
        }
    }

    fun sendFocusRefreshDetails(params: Any) {
        try {
            // 向Flutter发送事件
            Log.d(TAG, "FOCUS_REFRESH_DETAILS: $params")
            // params is sent as given, with no seq, so this message is neither tracked nor resent;
            // the same holds for the two senders below.
            methodChannel.invokeMethod(FOCUS_REFRESH_DETAILS, params, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callFlutterMorningSun(params: Any) {
        try {
            // 向Flutter发送事件
            Log.d(TAG, "COCOS_MORNING_SUN_CALLBACK: $params")
            methodChannel.invokeMethod(COCOS_MORNING_SUN_CALLBACK, params, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The two-argument invokeMethod used here takes no result, so Flutter's reply is not observed.
     */
    fun callFlutterSentryData(params: Any) {
        try {
            // 向Flutter发送事件
            methodChannel.invokeMethod(CALL_SENTRY_DATA, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 定时重发仍滞留在 pendingMessages 中的消息，全部处理完后停止
    private val timer: IntervalTimer = object : IntervalTimer(3000, 1000, 500) {
        // The body only reads pendingMessages and never removes from it, so each entry is resent
        // on every tick until its acknowledgement removes it.
        override fun onTick(millisUntilFinished: Long) {
            if (pendingMessages.isNotEmpty()) {
                LogUtils.log(TAG, "seq: MTMTMT 消息滞留数量：" + pendingMessages.size)
                // Subscribers receive a PendingMessagesEvent on every tick that still finds
                // entries.
                EventBus.getDefault().post(InteractionConstants.PendingMessagesEvent())
                // ConcurrentHashMap iterators do not throw when entries are added or removed
                // during the loop; such changes may or may not be seen.
                val it = pendingMessages.entries.iterator()
                while (it.hasNext()) {
                    val seqMapEntry = it.next()
                    // Entries whose methodName is null are skipped but left in the map.
                    if (seqMapEntry.value.methodName != null) {
                        // Each resend is posted to the main handler so invokeMethod runs on the
                        // main thread, and it reuses the stored map, so Flutter sees the same seq
                        // and time as the first send.
                        AppCfg.getMainHandler().post {
                            try {
                                methodChannel.invokeMethod(
                                    seqMapEntry.value.methodName!!,
                                    seqMapEntry.value.arguments,
                                    null
                                )
                            } catch (e: Exception) {
                                LogUtils.log(TAG, "timer: " + e.message)
                            }
                        }

                    }
                }
            } else {
                // With nothing pending the timer stops; newCallArguments starts it again when the
                // next message is registered.
                cancel()
            }
        }

        // Does nothing; resending happens only in onTick.
        override fun onFinish() {

        }

    }

    // 生成带序号和时间的参数，登记为待处理消息并确保重发计时器在运行
    // Synchronized: worker threads (e.g. callFlutterFreqResult) call it too, and each call needs
    // its own seq.
    @Synchronized
    fun newCallArguments(method: String): MutableMap<String, Any> {
        val arguments: MutableMap<String, Any> = mutableMapOf()
        // Worked case: with seq at 4, this call puts seq 5 in the map and registers
        // pendingMessages[5], and the next call gets 6.
        arguments["seq"] = ++seq
        arguments["time"] = System.currentTimeMillis()

        // The PendingCall holds this same map, not a copy, so keys the caller adds afterwards are
        // resent too.
        pendingMessages[seq] = PendingCall(method = method, arguments = arguments)
        // The check and start run inside this synchronized method, so two concurrent callers
        // cannot both start the timer.
        if (!timer.isRunning) {
            timer.start()
        }
        return arguments
    }

    /**
     * Keyed by seq. This class only adds to it, and FlutterMethodHandler removes an entry once
     * Flutter acknowledges it with callback_seq; until then it keeps being resent.
     */
    val pendingMessages = ConcurrentHashMap<Int, PendingCall>()


    /**
     * 单例
     */
    companion object {

        private const val FOCUS_REFRESH_DETAILS = "focus_refresh_details"
        private const val COCOS_MORNING_SUN_CALLBACK = "cocos_morning_sun_callback"
        private const val CALL_SENTRY_DATA = "call_sentry_data"
        private const val REQ_FROM_COCOS = "req_from_cocos"
        private const val TAG = "CallFlutter"
        // These names must match the ones the Dart side uses for its MethodChannel and
        // EventChannel, or nothing connects.
        private const val CHANNEL_NAME = "channel:call_native"
        private const val EVENT_CHANNEL_NAME = "event_channel:call_native"
        private const val CALL_FLUTTER_TTS = "call_flutter_tts"
        private const val CALL_BACK_MUSIC_SCORE = "call_back_music_score"
        private const val CALL_BACK_MUSIC_SCORE_AUDIO_RECORD = "call_back_music_score_audio_record"
        private const val MIDI_DEVICE_INVALID_ID_CONNECTED = "midi_device_invalid_id_connected"
        private const val MIDI_DEVICE_CONNECTED = "midi_device_connected"
        private const val MIDI_DEVICE_DISCONNECTED = "midi_device_disconnected"
        private const val CALL_CAMERA_SEARCH = "call_back_camera_search_result"
        private const val WEB_VIEW_CALL_BACK = "webViewCallBack"
        private const val CALL_BACK_MUSIC_VIDEO = "call_back_music_video"
        private const val CALL_FREQ_RESULT = "call_freq_result"
        private const val SELECT_ALBUM_FILE = "select_album_file"
        private const val SELECT_VIDEO_COVER = "select_video_cover"
        private const val CALL_DEAL_OUTER_URI = "call_deal_outer_uri"

        private const val CALL_BACK_TIMBRE_SETTING_CLOSE = "call_back_timbre_setting_close"

        // SYNCHRONIZED lazy creates exactly one CallFlutter even when the first getInstance calls
        // race.
        private val holder: CallFlutter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CallFlutter()
        }

        // JvmStatic lets Java callers write CallFlutter.getInstance().
        @JvmStatic
        fun getInstance(): CallFlutter = holder

    }
}
