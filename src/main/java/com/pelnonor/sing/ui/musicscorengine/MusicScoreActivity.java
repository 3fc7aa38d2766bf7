/*
 * Runs a score page inside a WebView and connects it to native audio, metronome, MIDI, video,
 * storage and Flutter. The page sends JSON messages through the JsBridgeHolder callback, and
 * musicScoreMsg dispatches them by their "type" field to private handlers. Replies go back through
 * sendMsgToJs, and results for the host go out through callbackToFlutter. onCreate parses the
 * launch parameters, configures the shared audio player and starts the timer state and bridge.
 * Timers backed by handler messages act as a load watchdog, a background timeout and heartbeat
 * checks; most of them finish the screen when they fire. onDestroy sets finishing and releases
 * everything, after which page messages, handler posts and script replies are dropped.
 */
package com.pelnonor.sing.ui.musicscorengine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.MidiDeviceMgr;

import com.soltevo.framework.app.SoltevoAudioPlayer;
import com.soltevo.midicore.Constants;
import com.soltevo.midicore.MidiDevice;
import com.soltevo.webmidi.bridge.JsBridgeHolder;
import com.soltevo.webmidi.midi.WebMidiEventListener;
import com.soltevo.webmidi.midi.WebMidiManager;
import com.soltevo.webmidi.score.core.JsonUtils;
import com.soltevo.webmidi.score.core.RawJson;
import com.soltevo.webmidi.score.interfaces.Callback;
import com.soltevo.webmidi.score.interfaces.JsCallback;
import com.soltevo.webmidi.score.interfaces.meta.BoardMeta;
import com.soltevo.webmidi.score.interfaces.meta.DeviceMeta;
import com.soltevo.webmidi.score.interfaces.meta.EraserMeta;
import com.soltevo.webmidi.score.interfaces.meta.ErrorMeta;
import com.soltevo.webmidi.score.interfaces.meta.RecordMeta;
import com.soltevo.webmidi.score.interfaces.meta.TrackMeta;
import com.soltevo.webmidi.score.interfaces.meta.VideoMeta;
import com.pelnonor.sing.interaction.CallFlutter;
import com.pelnonor.sing.interaction.LoggingResult;
import com.pelnonor.sing.player.VideoController;
import com.pelnonor.sing.mvp.upload.MusicScoreContract;
import com.pelnonor.sing.mvp.upload.MusicScorePresenter;
import com.pelnonor.sing.mvp.model.DeviceStatus;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.PingceConfig;
import com.pelnonor.sing.mvp.model.TimerEvent;
import com.pelnonor.sing.mvp.model.TrackDataEvent;
import com.pelnonor.sing.mvp.model.VSoundPlay;
import com.pelnonor.sing.netfile.download.DownloadManager;
import com.pelnonor.sing.netfile.download.DownloadTask;
import com.pelnonor.sing.netfile.download.e.DownloadCallback;
import com.pelnonor.sing.ui.webview.WebResourceManager;
import com.pelnonor.sing.ui.webview.WebViewActivity;
import com.pelnonor.sing.utils.DeviceUtils;
import com.pelnonor.sing.utils.FlutterHelper;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.NetworkChangedReceiver;
import com.pelnonor.sing.utils.PermissionHelper;
import com.pelnonor.sing.utils.PermissionUtil;
import com.pelnonor.sing.utils.SaveImageHelper;
import com.pelnonor.sing.utils.SharedPreferenceUtils;
import com.pelnonor.sing.utils.SoundPlayUtil;
import com.pelnonor.sing.utils.Toaster;
import com.pelnonor.sing.utils.TrackUtils;
import com.pelnonor.sing.webserver.LocalRemoteService;
import com.pelnonor.sing.webserver.LocalServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a WebViewActivity typed with the score presenter, presenter is the MusicScorePresenter built
 * in createPresenter. Its upload and inject results come back through the MusicScoreContract.View
 * methods uploadSuccess, uploadFail, injectSuccess and injectFail.
 */
public class MusicScoreActivity extends WebViewActivity<MusicScoreContract.Presenter> implements MusicScoreContract.View, WebMidiEventListener {


    private static final String LOG_TAG = "MusicScoreActivity";

    /**
     * handleXyzUrl consumes any URL that starts with this prefix instead of loading it. The text
     * after the prefix picks one of the three actions below; for example "xyz:back" finishes the
     * screen with code 0.
     */
    private final String SCHEME_PREFIX = "xyz:";
    private final String ACTION_BACK = "back";
    private final String ACTION_ENABLE_VIRTUAL_DEST = "enable_virtual_dest";
    private final String ACTION_DISABLE_VIRTUAL_DEST = "disable_virtual_dest";
    /**
     * Created in onCreate and started in initScoreBridge, which also adds its JavaScript
     * interface. cleanupBeforeExit stops it and sets it to null.
     */
    private WebMidiManager midiManager;
    /**
     * Result code sent to Flutter through finishWithResult when the page reports evtTokenInvalid.
     */
    public static final int TOKEN_INVALID_FINISH_CODE = 3;

    private Dialog dialog;
    private boolean serviceBound;

    /**
     * Launch JSON parsed from the "params" extra. It is null when parsing fails and again after
     * cleanupBeforeExit. The report builders, sendWhiteScreenTrack and handleGetParamsForKey read
     * keys from it.
     */
    private JSONObject params;
    /**
     * Null until initScoreBridge runs and again after cleanupBeforeExit. sendMsgToJs checks it, so
     * replies sent in either window are dropped without error.
     */
    private JsBridgeHolder jsBridgeHolder;
    //是否开启语音识别
    private boolean voiceRecognizeEnabled;

    private int scoreId;
    private int lessonId;
    private String bgmPath;
    /**
     * Stream id returned by SoundPlayUtil for the last metronome tick. playMetronomeTick stops
     * that stream before starting the next one, so ticks never overlap.
     */
    private int metronomeStreamId;
    /**
     * Read from the launch parameters. A value of 1 makes playMetronomeTick return without playing
     * anything.
     */
    private int metronomeVersion;
    public int scoreMode;
    private String lastUrl;
    private NetworkChangedReceiver networkReceiver;
    private PingceConfig pingceConfig;
    /**
     * Last evaluation content passed to the presenter. refreshPingceContent reuses it when the
     * page asks for a retry with empty content.
     */
    private String pingceFileContent = "";
    private Timer timer;
    /**
     * Pending tasks keyed by timer id as a decimal string. Fixed timers use their MSG_ code as the
     * id (for example "45000" for the load watchdog), while script timers use their own id (for
     * example "7"). stopTimer dismisses the progress dialog once this map becomes empty.
     */
    private HashMap<String, TimerTask> timerTasks;
    private String appToken;
    private String logServerUrl;
    private String logReportUrl;
    private String uuid;
    private WebResourceManager webViewLoader;

    /**
     * Tick volume from 0 to 1. setMetronomeVolume replaces any value outside that range with 1
     * before storing it.
     */
    private float metronomeVolume = 1.0f;


    /**
     * Offset read from the launch parameters. Values below 0.001, including negative ones, are
     * stored as 0. reportAudioProgress scales it by 1000 and subtracts it from the position it
     * reports.
     */
    private double audioDelay = 0.000f;

    //2表示评测，4表示课程
    private int scoreType = -1;


    /**
     * scoreType as it was before the latest handleStepParams call. A value of -1 means there is
     * nothing to restore; restoreScoreType acts on it and then resets it to -1.
     */
    private int lastScoreType = -1;
    private int enableAec = 0;

    /**
     * Set first thing in onDestroy, so musicScoreMsg ignores page messages that arrive while
     * cleanup is running.
     */
    private boolean finishing = false;

    /**
     * Counts scripts that deliver MIDI input, used only to throttle logging in evaluateJavascript.
     * handleStepChange and handleStepParams reset it to 0.
     */
    private long receiveCount = 0;

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity, the main thread. The switch handles the fixed MSG_ codes, and the range checks
     * after it handle script timers. Returning false lets Handler's own handleMessage run as well.
     * cleanupBeforeExit sets it to null, after which sendMessage and sendDelayedMessage drop their
     * posts.
     */
    private Handler handler = new Handler(message -> {
        switch (message.what) {
            case MSG_AUDIO_PLAY_TIMER:
                // Load watchdog. hideLoading is 0 here, so createTimer shows the progress dialog
                // while the page loads. If the timer fires, the screen finishes with error 1.
                createTimer(MSG_AUDIO_PLAY_TIMER, message.arg1, 0);
                break;
            case MSG_AUDIO_PLAY_TIMER_CLEAN:
                stopTimer(MSG_AUDIO_PLAY_TIMER);
                break;
            case MSG_TTS_TIMEOUT:
                // arg1 carries the TTS sequence number, arg2 == 1 means the reply key gets the
                // sequence suffix, and obj holds the TTS config; all are passed to sendTtsResult.
                sendTtsResult(message.arg1, message.arg2 == 1, (JSONObject) message.obj, "");
                break;
            case MSG_AUDIO_START_RESET:
                LogUtils.log(LOG_TAG, "audio start reset");
                // Posted with a 500 ms delay by handleStepChange. Re-running the permission check
                // reports code 100 to Flutter again when access is already granted.
                checkAudioPermission();
                break;
            case MSG_HEARTBEAT_TIMEOUT:
                // Background timeout armed by onPause, with hideLoading 1 so no dialog appears.
                // When it fires, createTimer's task finishes the screen with error 0 unless
                // onResume has posted MSG_HEARTBEAT_CLEAN first.
                createTimer(MSG_HEARTBEAT_TIMEOUT, message.arg1, 1);
                break;
            case MSG_HEARTBEAT_CLEAN:
                stopTimer(MSG_HEARTBEAT_TIMEOUT);
                break;

            case MSG_HEARTBEAT_DELAY:
                // Re-armed by each heartbeat. When it fires, createTimer's task reports a
                // white-screen track and returns without finishing the screen.
                createTimer(MSG_HEARTBEAT_DELAY, message.arg1, 1);
                break;
            case MSG_DELAY_SHOW_VIDEO:
                Log.d(LOG_TAG, "onShowVideLayout-MSG_DELAY_SHOW_VIDEO");
                break;
            default:
                break;
        }

        // 由js设置的定时器：50000起为创建，60000起为清除
        if (message.what >= MSG_SET_TIMER_BASE && message.what < MSG_CLEAR_TIMER_BASE) {
            // Script-set timers come in as MSG_SET_TIMER_BASE + timerId, so subtracting the offset
            // gives back the id. For example, what 50007 creates timer 7. arg1 is the delay in
            // milliseconds and arg2 is the hideLoading flag.
            createTimer(message.what - MSG_SET_TIMER_BASE, message.arg1, message.arg2);
        }
        if (message.what >= MSG_CLEAR_TIMER_BASE && message.what < MSG_CLEAR_TIMER_END) {
            // Clear requests come in as MSG_CLEAR_TIMER_BASE + timerId. For example, what 60007
            // stops timer 7. The range ends at MSG_CLEAR_TIMER_END, so a timerId of 10000 or more
            // would fall outside both ranges and be ignored.
            stopTimer(message.what - MSG_CLEAR_TIMER_BASE);
        }
        return false;
    });
    /**
     * Connection type from the last evtConnect message. It starts at 1000 and goes back to 1000 on
     * evtDisconnect. handleDeviceConnect keeps the device enabled only for 1000 and 1003.
     */
    private int deviceConnectType = 1000;
    /**
     * Request code for the record-audio permission and the base of every handler code below. For
     * example MSG_AUDIO_PLAY_TIMER is 45000, MSG_SET_TIMER_BASE is 50000 and MSG_CLEAR_TIMER_END
     * is 70000.
     */
    private static final int REQUEST_RECORD_AUDIO = 30000;
    private static final int MSG_AUDIO_START_RESET = REQUEST_RECORD_AUDIO + 10000;

    private static final int MSG_AUDIO_PLAY_TIMER = REQUEST_RECORD_AUDIO + 15000;
    private static final int MSG_AUDIO_PLAY_TIMER_CLEAN = REQUEST_RECORD_AUDIO + 15001;
    private static final int MSG_TTS_TIMEOUT = REQUEST_RECORD_AUDIO + 16000;


    /**
     * These codes serve as both handler message codes and timer keys. Inside the task, createTimer
     * compares taskId with MSG_HEARTBEAT_TIMEOUT and MSG_HEARTBEAT_DELAY to decide whether to
     * finish, and with what error.
     */
    private static final int MSG_HEARTBEAT_TIMEOUT = REQUEST_RECORD_AUDIO + 15002;
    private static final int MSG_HEARTBEAT_CLEAN = REQUEST_RECORD_AUDIO + 15003;
    private static final int MSG_HEARTBEAT_DELAY = REQUEST_RECORD_AUDIO + 15004;
    private static final int MSG_ABNORMAL_CHECK = REQUEST_RECORD_AUDIO + 15005;

    /**
     * Base for script timers created from evtSetTimer. It must stay above every fixed MSG_* code
     * (the highest is 46000) and below MSG_CLEAR_TIMER_BASE, so the two ranges never overlap.
     */
    private static final int MSG_SET_TIMER_BASE = REQUEST_RECORD_AUDIO + 20000;
    private static final int MSG_SHOW_TIMER_BASE = REQUEST_RECORD_AUDIO + 30000;
    private static final int MSG_CLEAR_TIMER_BASE = REQUEST_RECORD_AUDIO + 30000;
    private static final int MSG_CLEAR_TIMER_END = REQUEST_RECORD_AUDIO + 40000;
    /**
     * At 80000 this code is above MSG_CLEAR_TIMER_END, so the range checks after the handler's
     * switch do not also treat it as a script timer.
     */
    private static final int MSG_DELAY_SHOW_VIDEO = REQUEST_RECORD_AUDIO + 50000;

    private int enableCache;

    /**
     * Must run before the handler processes any timer message, because createTimer uses both
     * fields. onCreate calls it before it posts the load watchdog. Every TimerTask then runs on
     * the single background thread owned by this Timer.
     */
    private void initTimerState() {
        timer = new Timer();
        timerTasks = new HashMap<>();
    }

    private String enginePackPath;
    /**
     * Maps an event type to a routing mode read from params.luaMessage. It stays null when that
     * object is absent. checkSpecialMessage reads it to decide whether a message is forwarded to
     * Flutter and whether it is also handled here.
     */
    private HashMap<String, Integer> luaMessageTypes;
    /**
     * True between onPause and onResume. While it is true, trackLowMachinePerformance and
     * reportAiServiceStatus do nothing, and appStateLabel chooses the background label.
     */
    private boolean inBackground;

    /**
     * Loaded from a stored Flutter preference in setupDebugButtons. It turns on the debug buttons
     * and the toasts in logAudioRecordSetting and sendWhiteScreenTrack.
     */
    private boolean debugLogEnabled = false;

    /**
     * Reads the preference with a default of false, so the debug buttons stay hidden unless it was
     * explicitly saved as true. When they are shown, the white-screen button toggles the heartbeat
     * mock, and the last button calls handleDropRecordedPart with an empty object.
     */
    private void setupDebugButtons() {
        debugLogEnabled = FlutterHelper.getBoolForKey(this, "flutter.sp_key_save_open_webmidi_log", false);
        if (debugLogEnabled) {
            TextView tvTest = findViewById(com.pelnonor.sing.R.id.tvMidiTest);
            tvTest.setVisibility(View.VISIBLE);
            tvTest.setOnClickListener(v -> toggleMidiTest());
            TextView tvBack = findViewById(com.pelnonor.sing.R.id.tvMidiBack);
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setClickable(true);
            tvBack.setOnClickListener(v -> onBackPressed());
            TextView tvWhiteScreenExpire = findViewById(com.pelnonor.sing.R.id.tvWhiteScreenExpire);
            tvWhiteScreenExpire.setVisibility(View.VISIBLE);
            tvWhiteScreenExpire.setClickable(true);
            tvWhiteScreenExpire.setOnClickListener(v -> onWhiteScreenExpiredTest());


            TextView tvAbnormalRefresh = findViewById(com.pelnonor.sing.R.id.tvAbnormalRefresh);
            tvAbnormalRefresh.setVisibility(View.VISIBLE);
            tvAbnormalRefresh.setClickable(true);
            tvAbnormalRefresh.setOnClickListener(v -> handleDropRecordedPart(new JSONObject()));
        }
    }

    private VideoController videoPlayer;

    /**
     * Builds the player at most once, because of the null check. Until it has run, every VIDEO_*
     * branch in musicScoreMsg skips its work. The callback maps each player event name to the
     * message name the page listens for and relays the body unchanged.
     */
    private void initVideoPlayer() {
        //videoPlayer要按需加载。
        if (videoPlayer == null) {
            videoPlayer = new VideoController(this, getContainer(), (msgName, msgBody) -> {
                switch (msgName) {
                    case "videoPlayAppSetRate":
                        sendMsgToJs(VIDEO_SET_RATE_MSG, msgBody);
                        break;
                    case "videoPlayFinishResult":
                        sendMsgToJs(VIDEO_PLAY_FINISH_RESULT_MSG, msgBody);
                        break;
                    case "videoPlayerLoadResult":
                        sendMsgToJs(VIDEO_PLAY_LOAD_RESULT_MSG, msgBody);
                        break;
                    case "videoPlayerStartResult":
                        sendMsgToJs(VIDEO_PLAY_START_RESULT_MSG, msgBody);
                        break;
                    case "videoPlayerReportProgress":
                        sendMsgToJs(VIDEO_PLAY_REPORT_PROGRESS_MSG, msgBody);
                        break;
                    case "videoPlayerFoldResult":
                        sendMsgToJs(VIDEO_PLAY_FOLD_RESULT_MSG, msgBody);
                        break;
                    case "videoPlayerUnfoldResult":
                        sendMsgToJs(VIDEO_PLAY_UNFOLD_RESULT_MSG, msgBody);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    private String bgmUrl;

    /**
     * Requires midiManager, so onCreate calls it after creating the manager. JsBridgeHolder gets
     * two things: an evaluator that runs scripts through evaluateScript on the UI thread, and the
     * JsCallback below, whose musicScoreMsg is the main entry point for page messages. The two
     * JavaScript interfaces are registered at the end so the page's injected scripts can reach
     * native code.
     */
    private void initScoreBridge() {
        midiManager.start(this);
        jsBridgeHolder = new JsBridgeHolder((jsCode, callback) -> {
            evaluateScript(jsCode, callback);
        }, new JsCallback() {
            // Writes the same keys as buildReportParams into the object it is given. A
            // JSONException is swallowed, so the keys after a failing put are left out.
            private void appendReportParams(JSONObject jsonObj) {
                String lessonId = String.valueOf(MusicScoreActivity.this.lessonId);
                String songId = String.valueOf(MusicScoreActivity.this.scoreId);
                String mode = JSONObjectUtil.safeReadString(params, "scoreModeName");
                // A connected device is reported as lianqin 1. Any other state is reported as 0.
                int lianqin = MidiDevice.getInstance().getConnectState() == Constants.ConnectState.CONNECTED ? 1 : 0;
                int reco = MidiDevice.getInstance().getDeviceType();
                String playUrl = entryUrl;
                long timestamp = System.currentTimeMillis();
                long cost = timestamp - startTime;
                long used = DeviceUtils.getUsedMem();
                long used_free = DeviceUtils.getAvailMem();
                long total = DeviceUtils.getTotalMem();
                float proc = DeviceUtils.getCPUUsage();
                try {
                    jsonObj.put("lesson_id", lessonId);
                    jsonObj.put("song_id", songId);
                    jsonObj.put("mode", mode);
                    jsonObj.put("lianqin", lianqin);
                    jsonObj.put("recognition_type", reco);
                    jsonObj.put("fullurl", playUrl);
                    jsonObj.put("used_time", cost);
                    jsonObj.put("used_memory", used);
                    jsonObj.put("free_memory", used_free);
                    jsonObj.put("total_memory", total);
                    jsonObj.put("cpu_percent", proc);
                    jsonObj.put("local_timestamp", timestamp);
                } catch (JSONException e) {
                }
            }

            @Override
            public void disableDevice() {
                LogUtils.log(LOG_TAG, "shouldOverrideUrlLoading: disableDevice");
                MusicScoreActivity.this.disableDevice(false);
            }

            @Override
            public void enableDevice() {
                LogUtils.log(LOG_TAG, "shouldOverrideUrlLoading: enableDevice");
                checkAudioPermission();
            }

            @Override
            public void musicScoreMsg(String jsonStr) {
                // After onDestroy begins, the message is only logged. This keeps handlers from
                // touching fields that cleanup has already released.
                if (finishing) {
                    LogUtils.log(LOG_TAG, "finishing command: " + jsonStr);
                    return;
                }

                // Malformed JSON and messages with no "type" are logged and dropped before
                // dispatch.
                JSONObject jsonObj = JSONObjectUtil.safeBuildJSONObject(jsonStr);
                if (jsonObj == null) {
                    LogUtils.log(LOG_TAG, "musicScore parse error,  jsonStr: " + jsonStr);
                    return;
                }

                String evtType = JSONObjectUtil.safeReadString(jsonObj, "type");
                if (TextUtils.isEmpty(evtType)) {
                    LogUtils.log(LOG_TAG, "evtType error (Empty");
                    return;
                }
                LogUtils.log(LOG_TAG, evtType + ": " + jsonStr);

                // Dispatch stops here only for luaMessage mode 2. Mode 1 forwards the message to
                // Flutter and then falls through to the switch as well.
                if (checkSpecialMessage(evtType, jsonStr)) {
                    return;
                }


                switch (evtType) {
                    case EVT_OPEN_AI:
                        openAI();
                        break;

                    case EVT_LOAD_BEGIN:
                        trackLoadBegin();
                        break;

                    case EVT_LOAD_FINISH: //webview加载完成
                        handleLoadFinish(true);
                        break;
                    case EVT_BACK: //返回退出曲谱界面。
                        // With isStepFinish, Flutter first gets code 90 and a payload such as
                        // {"isFinish":true, "mode":1}. The exit code is 4 when lianqin is 1 and 0
                        // otherwise, and the whole message is passed along; for example
                        // {"type":"evtBack","lianqin":1} finishes with code 4.
                        boolean isStepFinish = JSONObjectUtil.safeReadBoolean(jsonObj, "isStepFinish");
                        if (isStepFinish) {
                            String param = String.format("{\"isFinish\":true, \"mode\":%d}", MusicScoreActivity.this.scoreMode);
                            Log.d(LOG_TAG, "callbackToFlutter: " + param);
                            callbackToFlutter(90, param);
                        }
                        int lianqin = JSONObjectUtil.safeReadInt(jsonObj, "lianqin") == 1 ? 4 : 0;
                        finishWithResult(lianqin, jsonObj.toString());
                        break;

                    // 音频播放控制：
                    case AUDIO_PLAY_RESET_MSG:
                        resetAudio();
                        break;

                    case AUDIO_PLAY_START_MSG:
                        startAudio();
                        break;
                    case AUDIO_PLAY_STOP_MSG:
                        stopAudio();
                        break;
                    case AUDIO_PLAY_PAUSE_MSG:
                        pauseAudio();
                        break;
                    case AUDIO_PLAY_RESUME_MSG:
                        resumeAudio();
                        break;
                    case AUDIO_PLAY_LOAD_MSG:
                        loadAudio(jsonObj);
                        break;
                    case AUDIO_PLAY_GET_PROGRESS_MSG:
                        reportAudioProgress();
                        break;
                    case AUDIO_SET_VOLUME_MSG:
                        setAudioVolume(jsonObj);
                        break;
                    case AUDIO_SET_RATE_MSG:
                        setAudioRate(jsonObj);
                        break;
                    case AUDIO_SET_MUTE_MSG:
                        setAudioMute(jsonObj);
                        break;

                    case AUDIO_PLAY_SEEK_MSG:
                        seekAudio(jsonObj);
                        break;

                    // 节拍器控制：
                    case EVT_METRONOME_RUN:
                        playMetronomeTick();
                        break;
                    case EVT_METRONOME_SET_VOLUME:
                        setMetronomeVolume(jsonObj);
                        break;


                    // 语音识别、步骤切换等。
                    case EVT_VOICE_RECOGNITION:
                        handleVoiceRecognition(jsonObj);
                        break;
                    case EVT_STEP_CHANGE:
                        handleStepChange(jsonObj);
                        break;
                    case EVT_SAVE_STEP:
                        handleStepParams(jsonObj);
                        break;
                    case EVT_REPORT_MIDI_RECORD_TOKEN:
                        handleMidiRecordToken(jsonObj);
                        break;

                    case EVT_TOKEN_INVALID:
                        handleTokenInvalid();
                        break;
                    case EVT_VSOUND_START:
                        enableVirtualMidi();
                        break;
                    case EVT_VSOUND_STOP:
                        disableVirtualMidi();
                        break;
                    case EVT_VSOUND_PLAY:
                        playVirtualSound(jsonStr);
                        break;
                    case EVT_MIDI_PITCH_EXPECTED:
                        handlePitchExpected(jsonStr);
                        break;
                    case EVT_MIDI_PITCH_MISSED:
                        handlePitchMissed(jsonStr);
                        break;
                    case EVT_MIDI_PITCH_HIT:
                        handlePitchHit(jsonStr);
                        break;
                    case EVT_ON_TRACK:
                        handleTrackData(jsonStr);
                        break;
                    case EVT_SET_TIMER:
                        handleSetTimer(jsonStr);
                        break;
                    case EVT_CLEAN_TIMER:
                        handleCleanTimer(jsonStr);
                        break;
                    case START_AUDIO_RECORD: //乐谱录制开始
                        MusicScoreActivity.this.startAudioRecord(jsonStr);
                        break;
                    case STOP_AUDIO_RECORD: //乐谱录制结束
                        MusicScoreActivity.this.stopAudioRecord(jsonStr);
                        break;
                    //连接设备时：连接成功、失败
                    case EVT_CONNECT:
                        handleDeviceConnect(jsonStr);
                        break;
                    case EVT_DISCONNECT:
                        handleDeviceDisconnect(jsonStr);
                        break;
                    case EVT_DEVICE_CHANGED:
                        handleDeviceChanged(jsonStr);
                        break;

                    case EVT_REPORT_LOG:
                        reportLog();
                        break;
                    case EVT_LOG:
                        logEvtLog(jsonObj);
                        break;
                    case CMD_PLAY_TTS:
                        startTts(jsonObj);
                        break;
                    case CMD_STOP_PLAY_TTS:
                        stopTts(jsonObj);
                        break;
                    case CMD_STOP_ALL_PLAY_TTS:
                        stopAllTts(jsonObj);
                        break;
                    case PINGCE_FILE_CONTENT_RETRY_EVENT:
                        refreshPingceContent("");
                        break;

                    case EVT_SET_DATA_FOR_KEY:
                        setDataForKey(jsonObj);
                        break;
                    case EVT_DEL_DATA_FOR_KEY:
                        deleteDataForKey(jsonObj);
                        break;
                    case CMD_GET_DATA_FOR_KEY:
                        getDataForKey(jsonObj);
                        break;
                    case CMD_GET_PARAMS_FOR_KEY:
                        handleGetParamsForKey(jsonObj);
                        break;
                    case EVT_SHARE_TO_WECHAT:
                        shareWechat(jsonObj);
                        break;
                    case EVT_WECHAT_MINI_PROG_CLICK:
                        handleWechatMiniGram(jsonObj);
                        break;
                    case OPEN_WECHAT_EVENT:
                        openWeChat(jsonObj);
                        break;
                    case EVT_SHARE_IMAGE_TO_WECHAT:
                        shareImageWeChat(jsonObj);
                        break;
                    case EVT_SAVE_IMAGE_TO_LOCAL:
                        saveImageToLocal(jsonObj);
                        break;
                    case CHANGE_METRONOME_STATUS_EVENT:
                        changeMetronomeStatus(jsonObj);
                        break;
                    case CHANGE_METRONOME_SPEED_EVENT:
                        changeMetronomeSpeed(jsonObj);
                        break;
                    case EVT_NOVICE_TASK_STEP_BACK:
                        handleNoviceTask(jsonObj);
                        break;
                    case EVT_SHARE_MINI_PROGRAM:
                        shareMiniProgram(jsonObj);
                        break;
                    case VIDEO_PLAY_LOAD_MSG:
                        // Every video branch checks videoPlayer for null, so video messages have
                        // no effect until initVideoPlayer has run.
                        if (videoPlayer != null) {
                            videoPlayer.load(jsonObj, lessonId);
                        }
                        break;

                    case VIDEO_PLAY_START_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.start();
                        }
                        break;
                    // Stop and reset share one branch. The progress timer is stopped on stop,
                    // reset and pause and started again on resume, so progress reports only flow
                    // while the video is playing.
                    case VIDEO_PLAY_STOP_MSG:
                    case VIDEO_PLAY_RESET_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.stop();
                            videoPlayer.stopProgressTimer();
                        }
                        break;
                    case VIDEO_PLAY_PAUSE_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.pause();
                            videoPlayer.stopProgressTimer();
                        }
                        break;
                    case VIDEO_PLAY_RESUME_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.resume();
                            videoPlayer.startProgressTimer();
                        }
                        break;

                    case VIDEO_PLAY_SEEK_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.seek(jsonObj);
                        }
                        break;
                    case VIDEO_SET_RATE_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.setRate(jsonObj);
                        }
                        break;
                    case VIDEO_SET_MUTE_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.setMute(jsonObj);
                        }
                        break;
                    case VIDEO_SET_VOLUME_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.setVolume(jsonObj);
                        }
                        break;
                    case VIDEO_PLAY_GET_PROGRESS_MSG:
                        if (videoPlayer != null) {
                            // The progress query is the one video call posted to the UI thread,
                            // before the player reads its state.
                            runOnUiThread(() -> videoPlayer.reportProgress());
                        }
                        break;
                    case VIDEO_PLAY_UI_MSG:
                        if (videoPlayer != null) {
                            videoPlayer.updateLayout(jsonObj);
                        }
                        break;
                    case EVT_UPLOAD_RECORDED_PART:
                        uploadRecordedPart(jsonObj);
                        break;
                    case EVT_DROP_RECORDED_PART:
                        handleDropRecordedPart(jsonObj);
                        break;
                    case EVT_HEART_BEAT:
                        handleHeartBeat(jsonObj);
                        break;

                    case EVT_OPERN_FAVORITE:
                        handleOpernFavorite(jsonObj);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCursorPosition(int millis) {
                LogUtils.log(LOG_TAG, "onCursorPosition: " + millis);
            }

            @Override
            public void onDeviceChange(DeviceMeta deviceMeta) {
                LogUtils.log(LOG_TAG, "onDeviceChange: " + deviceMeta);
            }

            @Override
            public void onDocumentLoad() {
                LogUtils.log(LOG_TAG, "onDocumentLoad: ");
            }

            @Override
            public void onEraser(EraserMeta eraser) {
                LogUtils.log(LOG_TAG, "onEraser: " + eraser);
            }

            @Override
            public void onError(ErrorMeta errorMeta) {
                LogUtils.log(LOG_TAG, "onError: " + errorMeta.toJsonString());
            }


            @Override
            public void onLoadGraffiti() {
                LogUtils.log(LOG_TAG, "onLoadGraffiti: ");
            }

            @Override
            public void onLoadScore(String meta) {
                LogUtils.log(LOG_TAG, "onLoadScore: " + meta);
            }

            @Override
            public void onNewRecord(RecordMeta recordMeta) {
                LogUtils.log(LOG_TAG, "onNewRecord: " + recordMeta);
            }

            @Override
            public void onPlayVideo(VideoMeta videoMeta) {
                LogUtils.log(LOG_TAG, "onPlayVideo: " + videoMeta);
            }

            @Override
            public void onShowBoard(BoardMeta boardMeta) {
                LogUtils.log(LOG_TAG, "onShowBoard: " + boardMeta);
            }

            @Override
            public boolean onSync(String names) {
                LogUtils.log(LOG_TAG, "onSync: " + names);
                return false;
            }

            @Override
            public void onTrack(TrackMeta trackMeta) {
                LogUtils.log(LOG_TAG, "onTrack: ");
                // Only the snapshot event gets the report parameters appended; other track events
                // are just logged.
                if (trackMeta.eventName.equals("ai_systemessage_snapshoot_st")) {
                    try {
                        JSONObject jsonObj = new JSONObject(trackMeta.jsonData);
                        appendReportParams(jsonObj);
                    } catch (JSONException e) {
                    }
                }
            }
        });

        // Each manager supplies both the interface object and the name it is exposed under in the
        // page's JavaScript.
        getWebView().addJavascriptInterface(midiManager.createJavascriptInterface(), midiManager.geJavascriptInterfaceName());
        getWebView().addJavascriptInterface(jsBridgeHolder.getJavascriptInterface(), jsBridgeHolder.getJavascriptInterfaceName());
    }

    private boolean isLargeScreen() {
        // Masks out the screen size bits of screenLayout. The result is true for LARGE and XLARGE
        // screens and false for SMALL, NORMAL and UNDEFINED.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    private ServiceConnection serviceConnection;

    private AlertDialog alertDialog = null;

    /**
     * Passes entry_url and params as string extras. params must be a JSON object in text form,
     * otherwise parseIntentParams finishes the new screen with code 0.
     */
    public static void start(Activity activity, String entryUrl, String params) {
        Intent intent = new Intent(activity, MusicScoreActivity.class);
        intent.putExtra("entry_url", entryUrl);
        intent.putExtra("params", params);
        LogUtils.log(LOG_TAG, "MusicScoreActivity-start-params:" + params);
        activity.startActivity(intent);
    }

    /**
     * Returns null when the path is not a regular file or when any step of reading or hashing
     * throws. loadAudio compares the radix 16 result against kMd5 without regard to case.
     */
    public static String getFileMD5String(String path, int radix) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int len;
            // Reads up to 1024 bytes per pass and hashes only the len bytes actually read, so a
            // short final chunk adds no stale buffer bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The signum of 1 keeps the number positive. For radix 16 leading zeros are padded back, so
        // the result always has the 32 hex digits of an MD5; other radixes are not padded.
        String digits = new BigInteger(1, digest.digest()).toString(radix);
        return radix == 16 ? String.format("%32s", digits).replace(' ', '0') : digits;
    }


    /**
     * Builds the report payload for tracking events. used_time is milliseconds since onCreate
     * stored startTime; for example a call 2500 ms after onCreate reports 2500. Memory and CPU
     * values come from DeviceUtils at call time. A JSONException is swallowed, so keys after a
     * failing put are missing.
     */
    private JSONObject buildReportParams() {
        JSONObject jsonObj = new JSONObject();
        String lessonId = String.valueOf(this.lessonId);
        String songId = String.valueOf(this.scoreId);
        String mode = JSONObjectUtil.safeReadString(params, "scoreModeName");
        // A connected device means lianqin 1. Anything else gives 0.
        int lianqin = MidiDevice.getInstance().getConnectState() == Constants.ConnectState.CONNECTED ? 1 : 0;
        int reco = MidiDevice.getInstance().getDeviceType();
        String playUrl = entryUrl;
        long timestamp = System.currentTimeMillis();
        long cost = timestamp - startTime;
        long used = DeviceUtils.getUsedMem();
        long used_free = DeviceUtils.getAvailMem();
        long total = DeviceUtils.getTotalMem();
        float proc = DeviceUtils.getCPUUsage();
        try {
            jsonObj.put("lesson_id", lessonId);
            jsonObj.put("song_id", songId);
            jsonObj.put("mode", mode);
            jsonObj.put("lianqin", lianqin);
            jsonObj.put("recognition_type", reco);
            jsonObj.put("fullurl", playUrl);
            jsonObj.put("used_time", cost);
            jsonObj.put("used_memory", used);
            jsonObj.put("free_memory", used_free);
            jsonObj.put("total_memory", total);
            jsonObj.put("cpu_percent", proc);
            jsonObj.put("local_timestamp", timestamp);
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * Sends a favorite notification to Flutter with fixed values and a debug marker, posted to the
     * UI thread.
     */
    private void sendFavoriteNotify() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("is_favorite", 1);
        result.put("is_debugcode", true);
        runOnUiThread(
                () -> {
                    CallFlutter.Companion.getInstance().callFlutterNativeMethod("opern_favorite_notify", result);
                }
        );
    }

    private long startTime;

    /**
     * Does nothing while the screen is in the background. The song_id field of the payload carries
     * lessonId, formatted with %d.
     */
    private void trackLowMachinePerformance() {
        LogUtils.log(LOG_TAG, "onLowMachineTrack:");
        if (inBackground) {
            return;
        }
        TrackUtils.trackObjWeb("sing_android_performance", String.format("{\"song_id\":%d,\"is_new_operas\":true}", lessonId));
    }

    /**
     * Reports the superclass's user-leave status to the page as isUserOnLeave. onPageLoaded calls
     * it, so the page learns the status once its document has loaded.
     */
    private void sendAppStatus() {
        int userLeaveStatus = getUserLeaveStatus();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isUserOnLeave", userLeaveStatus);
            sendMsgToJs(EVT_APP_STATUS, new RawJson(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Timer.cancel discards every scheduled task, and a cancelled Timer rejects new schedules, so
     * this runs only from cleanupBeforeExit. Clearing the map and dismissing the dialog keep the
     * bookkeeping in step with the cancelled timer.
     */
    private void stopAllTimers() {
        LogUtils.log(LOG_TAG, "stopAllTimer");
        timer.cancel();
        timerTasks.clear();
        dismissDialog();
    }

    private void releaseResources() {
    }

    private void clearState() {
    }

    /**
     * The shared player instance is checked for null before it is stopped.
     */
    private void stopAudioPlayer() {
        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }


    /**
     * URL overrides from the WebView go through handleXyzUrl; true means the URL was consumed.
     */
    @Override
    protected boolean handleUrlOverride(WebView view, String url) {
        return handleXyzUrl(url);
    }

    /**
     * Resets the tone only when a MIDI device is already connected when the screen opens.
     */
    private void enableVirtualMidiIfConnected() {
        if (MidiDeviceMgr.isConnected()) {
            MidiDevice.getInstance().resetTone();
        }
    }

    /**
     * The order of steps matters. startTime comes first so report durations cover the whole
     * launch. The parameters are parsed before anything reads them. The timer state exists before
     * the watchdog message is handled, and the bridge is built after midiManager.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log(LOG_TAG, "onCreate");
        startTime = System.currentTimeMillis();
        permissionHelper = new PermissionHelper(this);
        // Code 900 tells Flutter the screen has been created, before any other callback is sent.
        callbackToFlutter(900, "");
        Log.d(LOG_TAG, "NBSCall->MSEONCREATE");
        parseIntentParams();

        midiManager = new WebMidiManager(AppCfg.getAppContext());
        // The virtual MIDI device starts disabled. The page can turn it on later with
        // evtVSoundStart or the xyz:enable_virtual_dest URL.
        midiManager.enableVirtualMidiDevice(false);
        // The shared player carries state over from earlier screens, so it is unmuted and reset to
        // 0.75 volume for this one.
        SoltevoAudioPlayer.getInstance().setMute(false);
        SoltevoAudioPlayer.getInstance().resetVolume(0.75f);

        // Load failure sends {"error":1} and load success sends {"error":0} to the page under
        // EVT_AUDIO_PLAY_LOAD_RESULT. Playback finishing goes to onAudioPlayerFinish.
        // cleanupBeforeExit removes this callback from the player.
        SoltevoAudioPlayer.getInstance().setAudioPlayerCallback(new SoltevoAudioPlayer.AudioPlayerCallback() {
            @Override
            public void onError(int errorCode) {
                String result = "{";
                result += "\"error\":" + 1;
                result += "}";

                sendMsgToJs(AUDIO_PLAY_LOAD_RESULT_MSG, new RawJson(result));
            }

            @Override
            public void onLoadSuccess() {
                String result = "{";
                result += "\"error\":" + 0;
                result += "}";
                sendMsgToJs(AUDIO_PLAY_LOAD_RESULT_MSG, new RawJson(result));
            }

            @Override
            public void onPlayerFinish() {
                onAudioPlayerFinish();
            }
        });
        initTimerState();
        initAfterCreate();
        // Load watchdog: if evtLoadFinish or onPageLoaded doesn't clear it within 30 seconds, the
        // screen finishes with error 1.
        sendMessage(MSG_AUDIO_PLAY_TIMER, 30 * 1000);

        initScoreBridge();
        setupDebugButtons();

        initVideoPlayer();
        enableVirtualMidiIfConnected();
    }

    /**
     * Reads the async record-read preference, which defaults to false, and logs which setting is
     * in effect. A toast shows it when debug logging is on.
     */
    private void logAudioRecordSetting() {
        boolean asyn = FlutterHelper.getBoolForKey(this, "flutter.sp_key_enable_android_aync_read_record", false);
        String log = asyn ? "用户有标签开启声音识别延迟优化" : "用户无标签禁用声音识别延迟优化";
        LogUtils.log(LOG_TAG, "AudioRecord: " + log);
        if (debugLogEnabled) {
            Toaster.show(log);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.log(LOG_TAG, "onDestroy");
        // finishing must be set before cleanup starts, so musicScoreMsg stops dispatching while
        // resources are released.
        finishing = true;
        cleanupBeforeExit();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LogUtils.log(LOG_TAG, "onPause");
        // Asks the page side to stop its audio before the screen goes to the background. This is
        // skipped when the bridge or its invoker is missing.
        if (jsBridgeHolder != null && jsBridgeHolder.getJsInvoke() != null) {
            jsBridgeHolder.getJsInvoke().stopAudio();
        }
        inBackground = true;
        sendMsgToJs(EVT_APP_ENTER_BACKGROUND, new RawJson("{\"error\":0}"));
        // Arms a 300000 ms background timeout. If onResume does not cancel it in time, the screen
        // finishes with error 0 and the reason 45002.
        sendMessage(MSG_HEARTBEAT_TIMEOUT, 5 * 60 * 1000);
        sendMessage(MSG_ABNORMAL_CHECK, 0);
        // Pairs with the registerReceiver call in onResume, so the network receiver is only
        // registered while the screen is in the foreground.
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    protected void onPageLoaded() {
        LogUtils.log(LOG_TAG, "onPageFinish");
        handleLoadFinish(false);
        if (midiManager != null) {
            midiManager.injectWebMidiJs();
        }
        if (jsBridgeHolder != null) {
            jsBridgeHolder.injectWebScoreJs();
        }
        sendAppStatus();
    }


    private PermissionHelper permissionHelper;

    private void onPermissionResult(boolean granted) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                voiceRecognizeEnabled = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                callbackToFlutter(voiceRecognizeEnabled ? 100 : 99, "");
                onPermissionResult(voiceRecognizeEnabled);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing once the activity is finishing. If nothing needs to be requested, recognition
     * is enabled and Flutter gets code 100 straight away. Otherwise the system prompt is shown,
     * and the answer comes back in onRequestPermissionsResult.
     */
    private void checkAudioPermission() {
        LogUtils.log(LOG_TAG, "checkAudioPermission");
        if (isFinishing()) {
            return;
        }
        LogUtils.log(LOG_TAG, "checkAudioPermission 1");
        String permission = PermissionUtil.checkNormalPermission(this, "android.permission.RECORD_AUDIO");
        // An empty string from checkNormalPermission is treated as permission already granted; a
        // non-empty value is the permission still to request.
        if (TextUtils.isEmpty(permission)) {
            LogUtils.log(LOG_TAG, "checkAudioPermission 2");
            voiceRecognizeEnabled = true;
            onPermissionResult(true);
            callbackToFlutter(100, "");
            return;
        }
        LogUtils.log(LOG_TAG, "checkAudioPermission 3");
        // requestPermissions exists only from API 23. On older versions, a non-empty result leads
        // to no request and no callback to Flutter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.log(LOG_TAG, "checkAudioPermission 4");
            requestPermissions(new String[]{permission}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void sendMsgToJs(String methodName, RawJson params) {
        sendMsgToJs(methodName, params, true);
    }

    @Override
    public void onResume() {
        LogUtils.log(LOG_TAG, "onResume");
        inBackground = false;
        // Cancels the background timeout that onPause armed, then tells the page it is in the
        // foreground again.
        sendMessage(MSG_HEARTBEAT_CLEAN, 0);
        sendMsgToJs(EVT_APP_ENTER_FOREGROUND, new RawJson("{\"error\":0}"));
        // The receiver is created once and registered again on each resume, matching the
        // unregister in onPause.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        super.onResume();
    }

    private boolean isMetronomeSupported() {
        return true;
    }

    @Override
    public void uploadSuccess(EvalSubModel.Score score) {
        LogUtils.log(LOG_TAG, "uploadSuccess");
        dismissDialog();
        if (getWebView() == null) {
            return;
        }
        sendSubmitResult(true, score);
    }

    @Override
    public void uploadFail(String msg) {
        LogUtils.log(LOG_TAG, "uploadFail");
        dismissDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("error", 0);
            object.put("errorMsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubmitResult(false, object);
    }

    @Override
    public void injectSuccess() {
        String page = "sing_finish_transcribetextupload_st";
        JSONObject jo = buildReportParams();
        TrackUtils.trackObj(page, jo);

        if (pingceConfig != null && pingceConfig.getNeedExit()) {
            LogUtils.log(LOG_TAG, "injectSuccess" + scoreType);
            finishWithResult(0, "");
        }
    }

    @Override
    public void injectFail(int code, String msg) {
        dismissDialog();
        String params = "{" +
                "\"error\":1," +
                "\"code\":" + code + "," +
                "\"errorMsg\":" + "\"" + msg + "\"" +
                "}";
        sendMsgToJs(PINGCE_FILE_CONTENT_EVENT, new RawJson(params), false);
        Toaster.show(msg);

        if (pingceConfig != null && pingceConfig.getNeedExit()) {
            LogUtils.log(LOG_TAG, "injectFail" + scoreType);
            finishWithResult(0, "");
        }
    }


    private void disableVirtualMidi() {
        // Turns the manager's virtual MIDI device off; enableVirtualMidi turns it back on.
        midiManager.enableVirtualMidiDevice(false);
    }

    private void enableVirtualMidi() {
        midiManager.enableVirtualMidiDevice(true);
    }

    /**
     * Reads every launch setting from the "params" extra. Any exception while parsing leaves
     * params null and finishes the screen with code 0.
     */
    private void parseIntentParams() {
        Intent intent = getIntent();
        String params = intent.getStringExtra("params");
        try {
            this.params = new JSONObject(params);
        } catch (Exception e) {
            this.params = null;
            LogUtils.log(LOG_TAG, "onCreate: JSONException=" + e.getMessage());
        }
        // The early return leaves every field below at its default. onCreate still goes on with
        // the rest of its setup after this method returns.
        if (this.params == null) {
            finishWithResult(0, "");
            return;
        }

        voiceRecognizeEnabled = JSONObjectUtil.safeReadInt(this.params, "voiceRecognize") == 1;
        scoreId = JSONObjectUtil.safeReadInt(this.params, "scoreId");
        lessonId = JSONObjectUtil.safeReadInt(this.params, "lessonId");

        // When isPingce and isLesson are both true, scoreType ends at 4, because the lesson check
        // runs second.
        boolean isPingce = JSONObjectUtil.safeReadBoolean(this.params, "isPingce");
        LogUtils.log(LOG_TAG, "MSEonCreate-isPingce: " + isPingce);
        if (isPingce) {
            scoreType = 2;
        }

        boolean isLesson = JSONObjectUtil.safeReadBoolean(this.params, "isLesson");
        if (isLesson) {
            scoreType = 4;
        }

        // The token is kept here for reportLog and also handed to AppCfg.
        appToken = JSONObjectUtil.safeReadString(this.params, "appToken");
        AppCfg.setToken(appToken);

        JSONObject resPath = JSONObjectUtil.safeReadObject(this.params, "resPath");
        bgmPath = JSONObjectUtil.safeReadString(resPath, "musicMetaMp3");
        bgmUrl = JSONObjectUtil.safeReadString(resPath, "musicMetaMp3_url");
        LogUtils.log(LOG_TAG, "MSEonCreate-bgm: " + bgmPath);

        // For example an audioDelay of 0.0005 or -0.2 is stored as 0, while 0.2 is kept and later
        // subtracts 200 from reported positions.
        audioDelay = JSONObjectUtil.safeReadFloat(this.params, "audioDelay");
        if (audioDelay < 0.001) {
            audioDelay = 0;
        }

        logServerUrl = JSONObjectUtil.safeReadString(this.params, "logServerUrl");
        LogUtils.log(LOG_TAG, "logServerUrl: " + logServerUrl);
        logReportUrl = JSONObjectUtil.safeReadString(this.params, "logReportUrl");
        LogUtils.log(LOG_TAG, "logReportUrl: " + logReportUrl);
        uuid = JSONObjectUtil.safeReadString(this.params, "uuid");
        LogUtils.log(LOG_TAG, "uuid: " + uuid);
        enableAec = JSONObjectUtil.safeReadInt(this.params, "enableAec");

        scoreMode = JSONObjectUtil.safeReadInt(this.params, "scoreMode");
        Log.d(LOG_TAG, "scoreModel: " + this.scoreMode);

        // MultiAudioFileUpload is initialised with this activity and given the score mode read
        // just above.
        MultiAudioFileUpload.init(this);
        MultiAudioFileUpload.setScoreModel(this.scoreMode);

        // Builds the routing table used by checkSpecialMessage; empty keys are skipped. For
        // example {"evtBack":1,"evtFoo":2} maps evtBack to 1 and evtFoo to 2.
        JSONObject luaMessageJson = JSONObjectUtil.safeReadObject(this.params, "luaMessage");

        if (luaMessageJson != null) {
            luaMessageTypes = new HashMap<>();
            Iterator<String> iterator = luaMessageJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                int type = JSONObjectUtil.safeReadInt(luaMessageJson, key);
                luaMessageTypes.put(key, type);
            }
        }

        enginePackPath = JSONObjectUtil.safeReadString(this.params, "enginePackPath");
        enableCache = JSONObjectUtil.safeReadInt(this.params, "enableCache");

        // A cached or local entry URL depends on LocalRemoteService. If that service is not
        // running, the screen closes through finish() without a Flutter result code.
        if (enableCache == 2 || getEntryUrl().contains("127.0.0.1")) {
            String servicePath = LocalRemoteService.class.getName();
            boolean isServiceRunning = isServiceRunning(servicePath);
            if (!isServiceRunning) {
                finish();
            }
            Log.d(LOG_TAG, "ai_local_server_status: " + servicePath + ", " + isServiceRunning);
        }

        metronomeVersion = JSONObjectUtil.safeReadInt(this.params, "metronomeVersion");

        if (metronomeVersion == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isMetronomeSupported();
        }
    }


    /**
     * Opening AI stops the native background audio.
     */
    private void openAI() {
        LogUtils.log(LOG_TAG, "evtOpenAI");
        stopAudioPlayer();
    }

    private void trackLoadBegin() {
        LogUtils.log(LOG_TAG, "evtLoadBegin: ");
        TrackUtils.trackObj("sing_webviewload_getloadbegin_st", buildReportParams());
    }

    /**
     * is_favorite defaults to 0 when missing. The map is sent to Flutter on the UI thread with
     * action_from set to "mse".
     */
    private void handleOpernFavorite(JSONObject jsonObject) {
        int isFav = JSONObjectUtil.safeReadInt(jsonObject, "is_favorite", 0);
        LogUtils.log(LOG_TAG, "opernFavorite: " + isFav);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("is_favorite", isFav);
        map.put("action_from", "mse");
        runOnUiThread(
                () -> {
                    CallFlutter.Companion.getInstance().callFlutterNativeMethod("opern_favorite_notify", map);
                }
        );
    }

    private void shareMiniProgram(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "shareMiniProgram: ");
    }

    private void uploadRecordedPart(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "uploadPartRecorded: ");
    }

    /**
     * Releases resources in a fixed order: audio and sound pool, local service binding, params,
     * then timers. The bridge and handler are set to null so that later sendMsgToJs and
     * sendMessage calls become no-ops. The handler's pending messages are removed before it is
     * dropped, so queued timer messages never run.
     */
    private void cleanupBeforeExit() {
        LogUtils.log(LOG_TAG, "cleanBeforeExit");
        stopAudioPlayer();
        SoundPlayUtil.getInstance().release();
        releaseResources();
        LocalServiceManager.getInstance().unbind();
        this.params = null;
        stopAllTimers();
        if (midiManager != null) {
            midiManager.stop();
            midiManager = null;
        }
        if (jsBridgeHolder != null) {
            jsBridgeHolder.release();
            jsBridgeHolder = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (videoPlayer != null) {
            videoPlayer.dismissSpeedDialog();
            videoPlayer.stopProgressTimer();
            videoPlayer.releasePlayer();
            videoPlayer.setCallback(null);
        }

        logDisableDevice(false, true);
        // The player callback is removed last, so load and finish events from the shared player no
        // longer reach this activity.
        SoltevoAudioPlayer.getInstance().removeAudioPlayerCallback();
    }

    /**
     * Does nothing until the presenter and an evaluation config exist. Empty content means resend
     * the cached content; the retry event passes "" for that purpose. Any non-empty content
     * replaces the cache before the upload starts.
     */
    private void refreshPingceContent(String fileContent) {
        if (presenter == null || pingceConfig == null) {
            return;
        }
        if (TextUtils.isEmpty(fileContent)) {
            fileContent = pingceFileContent;
        }
        pingceFileContent = fileContent;
        presenter.uploadAac(pingceConfig, fileContent);
    }

    /**
     * Any URL with the xyz: prefix returns true, even an unknown action, so the WebView never
     * loads it. Every other URL returns false.
     */
    private boolean handleXyzUrl(String track) {
        LogUtils.log(LOG_TAG, "!!shouldOverrideUrlLoading: " + track);
        if (track.startsWith(SCHEME_PREFIX)) {
            String action = track.substring(SCHEME_PREFIX.length());
            Log.w(LOG_TAG, "!!===shouldOverrideUrlLoading: " + action);
            switch (action) {
                case ACTION_BACK: {
                    Log.w(LOG_TAG, "!!back!!: " + track);
                    finishWithResult(0, "");
                    break;
                }
                case ACTION_ENABLE_VIRTUAL_DEST: {
                    Log.w(LOG_TAG, "!!enable_virtual_dest!");
                    midiManager.enableVirtualMidiDevice(true);
                    break;
                }
                case ACTION_DISABLE_VIRTUAL_DEST: {
                    Log.w(LOG_TAG, "!!disable_virtual_dest!");
                    midiManager.enableVirtualMidiDevice(false);
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * While the mock is on, heartbeats are ignored, so the pending delay timer fires. Expire
     * values of 0 or below become 15000 ms. A sequence number lower than the last one on the same
     * page is reported as white-screen error 80005; for example last seq 10 and new seq 7.
     * Re-arming MSG_HEARTBEAT_DELAY restarts the countdown, because createTimer stops any existing
     * task first.
     */
    private void handleHeartBeat(JSONObject result) {
        if (mockHeartBeatLost) {
            LogUtils.log(LOG_TAG, "evtHeartBeat mock hb lost");
            return;
        }
        int seq = JSONObjectUtil.safeReadInt(result, "seq");
        int expire = JSONObjectUtil.safeReadInt(result, "expire");
        if (expire <= 0) {
            expire = 15 * 1000;
        }
        String page = JSONObjectUtil.safeReadString(result, "page");
        if (page != null && page.equals(heartBeatPage) && heartBeatSeq > seq) {
            String track = "序列号异常" + appStateLabel();
            sendWhiteScreenTrack(80005, track);
        }
        heartBeatSeq = seq;
        heartBeatPage = page;

        sendMessage(MSG_ABNORMAL_CHECK, 0);
        sendMessage(MSG_HEARTBEAT_DELAY, expire);
    }

    /**
     * restoreScoreType runs before handleStepParams, so it acts on the type the previous step
     * saved, not on the new one. The device and player are stopped before the new step parameters
     * are applied.
     */
    private void handleStepChange(JSONObject result) {
        receiveCount = 0;

        JSONObject jsonObj = buildReportParams();
        TrackUtils.trackObj("sing_song_getstepswitchmessage_st", jsonObj);
        //恢复上一次的scoreType
        restoreScoreType();

        disableDevice(false);
        stopAudioPlayer();
        handleStepParams(result);

        if (!voiceRecognizeEnabled) {
            return;
        }
        //延迟开始识别
        if (handler != null) {
            // Removing pending messages first means that several step changes within 500 ms lead
            // to a single permission check.
            Message msg = handler.obtainMessage(MSG_AUDIO_START_RESET);
            handler.removeMessages(msg.what);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Saves the current scoreType into lastScoreType before replacing it with kTypeId. Only step
     * mode (scoreMode 1) reports to Flutter; for example kStepId 3 and kPhraseId 2 send code 110
     * with {"stepIndex":3,"phraseIndex":2}.
     */
    private void handleStepParams(JSONObject result) {
        receiveCount = 0;
        int typeId = JSONObjectUtil.safeReadInt(result, "kTypeId");
        int stepId = JSONObjectUtil.safeReadInt(result, "kStepId");
        int phraseId = JSONObjectUtil.safeReadInt(result, "kPhraseId");
        LogUtils.log(LOG_TAG, "scoreType: " + typeId + " scoreId: " + stepId + " scoreModel: " + scoreMode);
        lastScoreType = scoreType;
        scoreType = typeId;
        if (scoreMode == ScoreModel.SCORE_MODEL_STEP.getValue()) {
            String param = "{\"stepIndex\":" + stepId + ",\"phraseIndex\":" + phraseId + "}";
            Log.i(LOG_TAG, "evtStepChange: param = " + param);
            callbackToFlutter(110, param);
        }
    }

    /**
     * Types above 1 other than 5 log the file-device callback; 0, 1 and 5 log the real-time
     * callback. For example a saved type of 2 logs the file callback, and then lastScoreType goes
     * back to -1.
     */
    private void restoreScoreType() {
        if (lastScoreType < 0) {
            return;
        }
        if (lastScoreType > 1 && lastScoreType != 5) {
            logFileDeviceCallback(false);
        } else
            logRecorderRtCallback(false);
        lastScoreType = -1;
    }


    /**
     * voiceOpened true goes through the permission check, which can enable recognition. A missing
     * or false value disables the device.
     */
    private void handleVoiceRecognition(JSONObject result) {
        LogUtils.log(LOG_TAG, "evtVoiceRecognition: ");
        boolean opened = JSONObjectUtil.safeReadBoolean(result, "voiceOpened");
        if (opened) {
            checkAudioPermission();
        } else {
            disableDevice(false);
        }
    }

    private void handleWechatMiniGram(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "goWechatMinigram: ");
    }

    /**
     * Finishes with code 109 and hands the params string from the message to Flutter unchanged.
     */
    private void handleNoviceTask(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "handleNoviceTask: ");
        String params = JSONObjectUtil.safeReadString(jsonObject, "params");
        finishWithResult(109, params);
    }


    /**
     * play(false) is called and the page then gets {"error":0} regardless of how the call went.
     */
    private void startAudio() {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAYER_START: ");


        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();
        audioPlayer.play(false);

        String result = "{";
        result += "\"error\":" + 0;
        result += "}";

        sendMsgToJs(AUDIO_PLAY_START_RESULT_MSG, new RawJson(result));
    }

    private void stopAudio() {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAYER_STOP: ");

        stopAudioPlayer();
    }

    private void pauseAudio() {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAY_PAUSE: ");
        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();
        audioPlayer.pause();
    }

    private void resumeAudio() {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAY_RESUME: ");

        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();
        audioPlayer.resume();
    }

    private void resetAudio() {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAY_RESET: ");
        stopAudioPlayer();
    }

    private void loadAudio(JSONObject result) {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAY_LOAD: " + result);
        stopAudioPlayer();
        String kUrl = JSONObjectUtil.safeReadString(result, "kUrl");
        String kMd5 = JSONObjectUtil.safeReadString(result, "kMd5");
        boolean useLocalBgm = !TextUtils.isEmpty(kUrl) && kUrl.contains("127.0.0.1") && kUrl.equals(bgmUrl) && !TextUtils.isEmpty(bgmPath);
        if (TextUtils.isEmpty(kUrl) || useLocalBgm) {
            SoltevoAudioPlayer.getInstance().setFileName(bgmPath);
        } else {
            LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAY_LOAD: Rundownload-" + kUrl);
            DownloadManager.getInstance().download(0, "" + lessonId, kUrl, kMd5, new DownloadCallback() {

                @Override
                public void onSuccess(DownloadTask task, File file) {
                    LogUtils.log(LOG_TAG, "DownloadSucc file : " + file.getAbsolutePath());
                    boolean canPlay = false;
                    String md5Query = JSONObjectUtil.safeReadString(result, "kMd5");
                    // An empty kMd5 skips verification and plays the download as it is. Otherwise
                    // the file must hash to the same value, ignoring case.
                    if (md5Query != null && md5Query.length() > 0) {
                        //校验下载文件的md5
                        String md5Download = getFileMD5String(file.getAbsolutePath(), 16);
                        // getFileMD5String returns null if the file cannot be read, which counts
                        // as a mismatch.
                        if (md5Query.equalsIgnoreCase(md5Download)) {
                            canPlay = true;
                            LogUtils.log(LOG_TAG, "DownloadSucc url : " + kUrl);
                            LogUtils.log(LOG_TAG, "DownloadSucc md5 check equal : " + md5Query);
                        } else {
                            file.delete(); //删除文件
                            canPlay = false;
                            System.out.println("DownloadSucc url : " + kUrl + "/but md5 not equal: " + md5Query + "/" + md5Download);
                            LogUtils.log(LOG_TAG, "DownloadSucc url : " + kUrl + "/but md5 not equal: " + md5Query + "/" + md5Download);
                            // On a mismatch the file is deleted and one more download is started.
                            // redownloadAudio plays its result without checking the hash again.
                            redownloadAudio(kUrl, md5Query);
                        }
                    } else {
                        canPlay = true;
                        LogUtils.log(LOG_TAG, "DownloadSucc url : " + kUrl);
                        LogUtils.log(LOG_TAG, "DownloadSucc no md5");
                    }

                    if (canPlay) {
                        SoltevoAudioPlayer.getInstance().setFileName(file.getAbsolutePath());
                    }
                }

                @Override
                public void onFailure(DownloadTask task, int errorType, String errorMsg) {
                    String error = "DownloadError: " + errorMsg + "/errorType:" + errorType + "/url:" + kUrl;
                    System.out.println(error);
                    LogUtils.log(LOG_TAG, error);
                }
            });
        }

        LogUtils.log(LOG_TAG, "EVT_AUDIO_PLAY_LOAD: " + kUrl);
    }

    /**
     * A missing "muted" field is read as false, which unmutes the player.
     */
    private void setAudioMute(JSONObject result) {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_SET_MUTE: " + result);

        boolean muted = JSONObjectUtil.safeReadBoolean(result, "muted");


        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();
        audioPlayer.setMute(muted);
    }

    private void seekAudio(JSONObject result) {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_SET_SEEK: " + result);
        double seek = JSONObjectUtil.safeReadFloat(result, "seek");
        // The seek value is read as a float, held as a double and cast back to float for the
        // player.
        SoltevoAudioPlayer.getInstance().seek((float) seek);
    }


    private void setAudioRate(JSONObject result) {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_SET_RATE: " + result);
        // The rate goes to setTempo without any range check.
        double rate = JSONObjectUtil.safeReadFloat(result, "rate");
        SoltevoAudioPlayer.getInstance().setTempo(rate);
    }

    /**
     * Out-of-range values are replaced, not clamped; for example 1.5 and -0.2 both become full
     * volume 1.
     */
    private void setAudioVolume(JSONObject result) {
        LogUtils.log(LOG_TAG, "EVT_AUDIO_SET_VOLUME: ");
        double volume = JSONObjectUtil.safeReadFloat(result, "volume");
        if (volume < 0 || volume > 1) {
            volume = 1;
        }
        SoltevoAudioPlayer.getInstance().resetVolume((float) volume);
    }


    /**
     * Both player values are scaled by 1000, and audioDelay is subtracted on the same scale. For
     * example current 12.5 with audioDelay 0.2 reports pos 12300, and duration 30 reports 30000.
     */
    private void reportAudioProgress() {
        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();

        float position = audioPlayer.getCurrent() * 1000;
        if (audioDelay > 0) {
            position -= audioDelay * 1000;
        }
        float duration = audioPlayer.getDuration() * 1000;
        String result = "{";
        result += "\"pos\":" + position + ",";
        result += "\"duration\":" + duration + ",";
        result += "\"error\":" + 0;
        result += "}";

        sendMsgToJs(AUDIO_PLAY_REPORT_PROGRESS_MSG, new RawJson(result), false);
    }

    /**
     * Metronome version 1 leaves ticking to the page. Otherwise the previous stream is stopped and
     * a new tick plays, with the volume clamped to full if it is outside 0 to 1.
     */
    private void playMetronomeTick() {
        if (metronomeVersion == 1) {
            return;
        }
        if (metronomeStreamId != -1) {
            SoundPlayUtil.getInstance().stop(metronomeStreamId);
        }
        float volume = this.metronomeVolume;
        if (volume < 0 || volume > 1) {
            volume = 1;
        }
        metronomeStreamId = SoundPlayUtil.getInstance().play(this, "sfx-001.wav", false, 1f, 0, volume);
    }

    /**
     * Only stores the volume; the next playMetronomeTick applies it. For example 0.4 is stored as
     * 0.4, and 2 is stored as 1.
     */
    private void setMetronomeVolume(JSONObject result) {
        LogUtils.log(LOG_TAG, "EVT_METRONOME_SET_VOLUME: " + result);
        double volume = JSONObjectUtil.safeReadFloat(result, "volume");
        if (volume < 0 || volume > 1) {
            volume = 1;
        }
        metronomeVolume = (float) volume;
    }

    private void playVirtualSound(String msg) {
        VSoundPlay sound = JsonUtils.fromJson(msg, VSoundPlay.class);
        // Throws if the message doesn't parse, because sound is not checked for null.
        midiManager.playVirtualMidiDevice(sound.pitch, sound.velocity);
    }

    /**
     * Returns the foreground label unless inBackground is set. It is appended to white-screen
     * track messages.
     */
    private String appStateLabel() {
        String label = "[前台]";
        if (inBackground) {
            label = "[后台]";
        }
        return label;
    }

    private void handlePitchMissed(String msg) {
    }

    private void handlePitchHit(String msg) {
    }

    /**
     * Turns the timer id into a clear request; for example timerId 7 posts 60007, which the
     * handler turns into stopTimer(7). Messages that do not parse are ignored.
     */
    private void handleCleanTimer(String msg) {
        TimerEvent timerEvent = JsonUtils.fromJson(msg, TimerEvent.class);
        if (timerEvent == null) {
            return;
        }
        LogUtils.log(LOG_TAG, "evtCleanTimer" + timerEvent);

        sendMessage(timerEvent.timerId + MSG_CLEAR_TIMER_BASE, 0);
    }

    /**
     * Resets the connection type to its default 1000, but only if the message parses into a
     * DeviceStatus.
     */
    private void handleDeviceDisconnect(String msg) {
        LogUtils.log(LOG_TAG, "evtDeviceDisconnect:" + msg);
        DeviceStatus status = JsonUtils.fromJson(msg, DeviceStatus.class);
        if (status == null) {
            return;
        }
        deviceConnectType = 1000;
    }

    /**
     * Converts the interval to whole milliseconds and posts MSG_SET_TIMER_BASE + timerId. For
     * example timerId 7 with interval 2.5 and hideLoading true gives code 50007, arg1 2500 and
     * arg2 1, so the handler creates timer 7 with no progress dialog.
     */
    private void handleSetTimer(String msg) {
        TimerEvent timerEvent = JsonUtils.fromJson(msg, TimerEvent.class);
        if (timerEvent == null) {
            return;
        }
        LogUtils.log(LOG_TAG, "evtSetTimer--B" + timerEvent);

        int delay = (int) (timerEvent.interval * 1000.0F);
        sendDelayedMessage(MSG_SET_TIMER_BASE + timerEvent.timerId, delay, timerEvent.hideLoading ? 1 : 0);
    }


    private void changeMetronomeStatus(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "changeMetronomeStatus: ");
    }

    private void changeMetronomeSpeed(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "changeMetronomeSpeed: ");
    }

    private void logDisableDevice(boolean stop, boolean relayRtRecord) {
        LogUtils.log(LOG_TAG, "disableDevice: scoreType = " + scoreType);
    }


    /**
     * Passes relayRtRecord as false for lessons (scoreType 4) and true for every other type.
     */
    private void disableDevice(boolean stop) {
        logDisableDevice(stop, scoreType != 4);
    }

    private void logRecorderRtCallback(boolean stop) {
        LogUtils.log(LOG_TAG, "disableRecorderRTDevice_callback: " + stop);
    }


    private void logFileDeviceCallback(boolean stop) {
        LogUtils.log(LOG_TAG, "disableRecorderFileDevice_callback: " + stop);
    }

    /**
     * Replaces any earlier evaluation config with the one in this message. refreshPingceContent
     * and the inject callbacks read the new config.
     */
    private void startAudioRecord(String msg) {
        LogUtils.log(LOG_TAG, "evtPingceStartRecord");
        // The message carries the evaluation's upload settings, which the audio upload uses.
        pingceConfig = JsonUtils.fromJson(msg, PingceConfig.class);
    }

    private void stopAudioRecord(String msg) {
    }

    /**
     * Reports the position one unit past the duration so the page sees playback as ended. A
     * duration of 0 or below becomes 100, which gives pos 101.
     */
    private void onAudioPlayerFinish() {
        LogUtils.log(LOG_TAG, "evtAudioPlayerFinish: ");

        SoltevoAudioPlayer audioPlayer = SoltevoAudioPlayer.getInstance();
        float position = audioPlayer.getCurrent() * 1000;
        float duration = audioPlayer.getDuration() * 1000;
        if (duration <= 0) {
            duration = 100;
        }
        float pos = duration + 1;
        String result = "{";
        result += "\"pos\":" + pos + ",";
        result += "\"duration\":" + duration + ",";
        result += "\"error\":" + 0;
        result += "}";

        sendMsgToJs(AUDIO_PLAY_REPORT_PROGRESS_MSG, new RawJson(result), false);
    }

    /**
     * class_tag is 1 only for lessons (scoreType 4), and pingce_tag is 1 only for evaluations
     * (scoreType 2). The text is inserted between quotes.
     */
    private void reportMicroSpot(String text) {
        String jsonStr = "";
        String params = String.format("{\"album_id\":%d,\"song_id\":%d,\"class_tag\":%d,\"pingce_tag\":%d,\"microspot_text\":\"%s\"}",
                scoreId, lessonId, scoreType == 4 ? 1 : 0, scoreType == 2 ? 1 : 0, text
        );
        jsonStr = params;
    }

    private void handleTrackData(String msg) {
        TrackDataEvent trackEvent = JsonUtils.fromJson(msg, TrackDataEvent.class);
        if (trackEvent == null) {
            return;
        }

        String trackJson = JsonUtils.toJson(trackEvent.trackData);
    }


    /**
     * Returns true only for mode 2, which forwards the raw message to Flutter with code 90 and
     * stops dispatch. Mode 1 forwards it and returns false, so the switch handles it too. Types
     * missing from the map, or with any other mode, pass through untouched.
     */
    private boolean checkSpecialMessage(String evtType, String msgJson) {
        if (luaMessageTypes == null || luaMessageTypes.isEmpty()) {
            return false;
        }
        if (!luaMessageTypes.containsKey(evtType)) {
            return false;
        }
        int type = luaMessageTypes.get(evtType);
        if (type == 2) {
            callbackToFlutter(90, msgJson);
            return true;
        }
        if (type == 1) {
            callbackToFlutter(90, msgJson);
        }
        return false;
    }

    private void logEvtLog(JSONObject jsonObj) {
        if (jsonObj == null) return;
        LogUtils.log(LOG_TAG, "evtLog: " + jsonObj.toString());
    }


    /**
     * Reports at most one white-screen event per screen, using whiteScreenReported. In debug mode
     * the toast still shows on every call.
     */
    private void sendWhiteScreenTrack(int error, String message) {
        if (debugLogEnabled) {
            Toaster.show(message);
        }
        if (whiteScreenReported) {
            LogUtils.log(LOG_TAG, "sendwhiteScreenMonitorTrack ignore:" + error + "/" + message);
            return;
        }
        LogUtils.log(LOG_TAG, "sendwhiteScreenMonitorTrack :" + error + "/" + message);

        whiteScreenReported = true;
        String lessonId = String.valueOf(this.lessonId);
        String songId = String.valueOf(this.scoreId);
        String albumName = JSONObjectUtil.safeReadString(params, "albumName");
        String songName = JSONObjectUtil.safeReadString(params, "songName");
        String page = entryUrl;
        // The last heartbeat page and sequence are prefixed; for example page "p", seq 12 and
        // message "X" become "[p][12]X".
        message = "[" + heartBeatPage + "]" + "[" + heartBeatSeq + "]" + message;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("lesson_id", lessonId);
            jsonObj.put("song_id", songId);
            jsonObj.put("albumName", albumName);
            jsonObj.put("songName", songName);
            jsonObj.put("page", page);
            jsonObj.put("error", error);
            jsonObj.put("message", message);
        } catch (JSONException e) {
        }
        TrackUtils.trackObj("sing_opern_error", jsonObj);
    }


    /**
     * Stopping the id first means creating the same timer again replaces its pending task instead
     * of adding a second one. When hideLoading is 0 a progress dialog appears; exceptions from
     * showing it are only printed.
     */
    private void createTimer(int taskId, int delay, int hideLoading) {
        stopTimer(taskId);

        if (hideLoading == 0) {
            try {
                showProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtils.log(LOG_TAG, "createTimer:" + taskId + " delayMs: " + delay);

        TimerTask task;
        String key = String.valueOf(taskId);
        // The task runs on the Timer's background thread. It builds a payload such as
        // {"reason":45000,"page":"<entry url>"} from the timer id and the entry URL.
        timerTasks.put(key, (task = new TimerTask() {
            @Override
            public void run() {
                String params = "{" +
                        "\"reason\":" + taskId + "," + "\"page\":\"" + entryUrl + "\"}";

                int error = 1;
                // The background timeout exits with error 0. The heartbeat delay reports a
                // white-screen track and returns without exiting. All other timers, including
                // script timers, exit with error 1.
                if (MSG_HEARTBEAT_TIMEOUT == taskId) {
                    error = 0;
                }
                if (MSG_HEARTBEAT_DELAY == taskId) {
                    LogUtils.log(LOG_TAG, "triggerTimerWithout exit:" + key);
                    String track = "心跳超时" + appStateLabel();
                    sendWhiteScreenTrack(80004, track);
                    return;
                }
                finishWithResult(error, params);
                cancel();
                LogUtils.log(LOG_TAG, "triggerTimer:" + key);
            }
        }));
        // delay is in milliseconds; for the load watchdog it is 30000.
        timer.schedule(task, delay);
    }

    /**
     * An unknown id is harmless: there is no task to cancel and nothing is removed. The progress
     * dialog is dismissed only when no timers remain pending.
     */
    private void stopTimer(int taskId) {
        LogUtils.log(LOG_TAG, "stopTimer:" + taskId);

        String key = String.valueOf(taskId);
        TimerTask task = timerTasks.get(key);
        if (task != null) {
            task.cancel();
        }
        timerTasks.remove(key);
        if (timerTasks.isEmpty()) {
            dismissDialog();
        }
    }

    /**
     * Posts immediately. When the handler has already been released, the call does nothing.
     */
    private void sendMessage(int what, int arg1) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    /**
     * Posts immediately as well. The delay travels in arg1 and createTimer applies it when it
     * schedules the task; arg2 carries hideLoading.
     */
    private void sendDelayedMessage(int what, int arg1, int arg2) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        handler.sendMessage(message);
    }

    /**
     * Posted to the UI thread, so callers on the Timer thread or other threads can report safely.
     * Results of the Flutter call go to a LoggingResult.
     */
    private void callbackToFlutter(int code, String params) {
        LogUtils.log(LOG_TAG, "callbackToFlutter: " + code + ", params=" + params);
        runOnUiThread(() -> CallFlutter.Companion.getInstance().callFlutterScoreMsg(code, params, new LoggingResult()));
    }

    private void shareImageWeChat(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "shareImageWeChat: ");
    }

    private void openWeChat(JSONObject jsonObj) {
    }

    private void shareWechat(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "wChatShare: ");
    }

    /**
     * Needs a "params" object holding imageData; without it nothing happens. Saving is handed to
     * SaveImageHelper together with the shared permissionHelper.
     */
    private void saveImageToLocal(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "saveImageToLocal: ");
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObj, "params");
        if (params == null) return;
        String imageBase64 = JSONObjectUtil.safeReadString(params, "imageData");
        SaveImageHelper saveImageHelper = new SaveImageHelper(imageBase64, permissionHelper, this);
        saveImageHelper.saveImage();
    }

    private void startTts(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "CMD_TTS_PLAYER_START: ");
    }

    private void stopTts(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "CMD_TTS_PLAYER_STOP: ");
    }

    private void stopAllTts(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "CMD_TTS_PLAYER_STOP_ALL: ");
    }

    /**
     * Used after a hash mismatch. The file from this second download goes to the player without
     * another hash check, and failures are only logged.
     */
    private void redownloadAudio(final String kUrl, final String kMd5) {
        DownloadManager.getInstance().download(0, "" + lessonId, kUrl, kMd5,
                new DownloadCallback() {

                    @Override
                    public void onSuccess(DownloadTask task, File file) {
                        System.out.println("ReDownloadSucc md5 : " + kMd5);
                        LogUtils.log(LOG_TAG, "ReDownloadSucc file : " + file.getAbsolutePath());
                        LogUtils.log(LOG_TAG, "ReDownloadSucc url : " + kUrl);
                        SoltevoAudioPlayer.getInstance().setFileName(file.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(DownloadTask task, int errorType, String errorMsg) {
                        System.out.println("ReDownloadError: " + errorMsg + "/errorType:" + errorType + "/url:" + kUrl);
                        LogUtils.log(LOG_TAG, "ReDownloadError: " + errorMsg + "/errorType:" + errorType + "/url:" + kUrl);
                    }
                });
    }

    /**
     * Only page-sent evtLoadFinish reports the page as open, tracks the event, sends code 201 to
     * Flutter and dismisses the dialog. Both callers clear the load watchdog, so either signal is
     * enough to keep the screen open.
     */
    private void handleLoadFinish(boolean fromCallback) {
        LogUtils.log(LOG_TAG, "evtLoadFinish: ");
        if (fromCallback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportPageOpen();
                }
            });
            TrackUtils.trackObj("sing_loadfinish_receive_st", buildReportParams());
            callbackToFlutter(201, "{}");
            dismissDialog();
        }
        sendMessage(MSG_AUDIO_PLAY_TIMER_CLEAN, 0);
    }

    private void reportPageOpen() {
    }

    private void handleFollowEvent(String msg) {
    }

    /**
     * Log upload needs a presenter and a log server URL from the launch parameters; without them
     * nothing is sent.
     */
    private void reportLog() {
        LogUtils.log(LOG_TAG, "EVT_REPORT_LOG: ");
        if (presenter == null || TextUtils.isEmpty(logServerUrl)) {
            return;
        }
        presenter.sendLog(logServerUrl, logReportUrl, uuid, appToken);
    }

    /**
     * Stops audio before finishing with TOKEN_INVALID_FINISH_CODE.
     */
    private void handleTokenInvalid() {
        LogUtils.log(LOG_TAG, "evtTokenInvalid");
        stopAudioPlayer();
        finishWithResult(TOKEN_INVALID_FINISH_CODE, "");
    }


    private void handleDeviceChanged(String msg) {
        LogUtils.log(LOG_TAG, "evtDeviceChanged:" + msg);
    }

    /**
     * Stores the connection type. Any type other than 1000 or 1003 disables the device; for
     * example type 1001 calls disableDevice(false).
     */
    private void handleDeviceConnect(String msg) {
        LogUtils.log(LOG_TAG, "evtDeviceConnect:" + msg);
        DeviceStatus status = JsonUtils.fromJson(msg, DeviceStatus.class);
        if (status == null) {
            return;
        }
        int connectType = status.getConnectType();
        deviceConnectType = connectType;
        if (connectType != 1000 && connectType != 1003) {
            disableDevice(false);
        }
    }

    /**
     * Skips when kKey is empty or kData is not an object. The object is stored as its JSON text
     * under the key.
     */
    private void setDataForKey(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "EVT_SET_DATA_FOR_KEY: ");
        try {
            String key = JSONObjectUtil.safeReadString(jsonObj, "kKey");
            JSONObject data = JSONObjectUtil.safeReadObject(jsonObj, "kData");
            if (TextUtils.isEmpty(key) || data == null) {
                return;
            }
            SharedPreferenceUtils.put(this, key, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the stored value for kKey; an empty key does nothing.
     */
    private void deleteDataForKey(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "EVT_DEL_DATA_FOR_KEY: ");
        try {
            String key = JSONObjectUtil.safeReadString(jsonObj, "kKey");
            if (TextUtils.isEmpty(key)) {
                return;
            }
            SharedPreferenceUtils.remove(this, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with the stored JSON object under kData, or leaves kData out when nothing is stored.
     * If the stored text does not parse as an object, the exception is printed and no reply is
     * sent. With kCallbackWithSeq and kSeq 12 the reply key is "rspGetDataForKey_12".
     */
    private void getDataForKey(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "onGetDataForKey: ");
        try {
            boolean kCallbackWithSeq = JSONObjectUtil.safeReadBoolean(jsonObj, "kCallbackWithSeq");
            int kSeq = JSONObjectUtil.safeReadInt(jsonObj, "kSeq");
            String key = JSONObjectUtil.safeReadString(jsonObj, "kKey");
            if (TextUtils.isEmpty(key)) {
                return;
            }
            JSONObject result = new JSONObject();
            result.put("error", 0);
            result.put("kKey", key);
            Object obj = SharedPreferenceUtils.get(this, key, "");
            String data = obj.toString();
            if (!TextUtils.isEmpty(data)) {
                result.put("kData", new JSONObject(data));
            }
            String rspKey = buildRspKey(RSP_GET_DATA_FOR_KEY, kSeq, kCallbackWithSeq);
            sendMsgToJs(rspKey, new RawJson(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload, with kResult 2, as both the TTS reply and the TTS end event. A null
     * config is replaced with an empty object first.
     */
    private void sendTtsResult(int seq, boolean kCallbackWithSeq, JSONObject kConfig, String result) {
        LogUtils.log(LOG_TAG, "tts timer time out");
        if (kConfig == null) {
            kConfig = new JSONObject();
        }
        String params = "{";
        params += "\"kSeq\":" + seq + ",";
        params += "\"kConfig\":" + kConfig.toString() + ",";
        params += "\"kResult\":" + 2 + ",";
        params += "\"kCallbackWithSeq\":" + kCallbackWithSeq + ",";
        params += "\"error\":" + 0;
        params += "}";

        sendMsgToJs(RSP_PLAY_TTS, new RawJson(params));
        sendMsgToJs(EVT_PLAY_TTS_END, new RawJson(params));
        String text = JSONObjectUtil.safeReadString(kConfig, "kTTSText");
        if (!TextUtils.isEmpty(text)) {
            reportMicroSpot(text);
        }
    }

    /**
     * Looks up a JSON array in the launch parameters under kKey. When no array is found the reply
     * has no kData; the reply key follows buildRspKey.
     */
    private void handleGetParamsForKey(JSONObject jsonObj) {
        LogUtils.log(LOG_TAG, "onGetParamsForKey: ");
        try {
            boolean kCallbackWithSeq = JSONObjectUtil.safeReadBoolean(jsonObj, "kCallbackWithSeq");
            int kSeq = JSONObjectUtil.safeReadInt(jsonObj, "kSeq");
            String key = JSONObjectUtil.safeReadString(jsonObj, "kKey");
            if (TextUtils.isEmpty(key)) {
                return;
            }
            JSONObject result = new JSONObject();
            result.put("error", 0);
            result.put("kKey", key);
            JSONArray data = JSONObjectUtil.safeReadArray(this.params, key);
            if (data != null) {
                result.put("kData", data);
            }
            String rspKey = buildRspKey(RSP_GET_PARAMS_FOR_KEY, kSeq, kCallbackWithSeq);
            sendMsgToJs(rspKey, new RawJson(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example ("rspGetParamsForKey", 5, true) gives "rspGetParamsForKey_5"; with false the key
     * is returned unchanged.
     */
    private String buildRspKey(String key, int seq, boolean callbackWithSeq) {
        if (callbackWithSeq) {
            return key + "_" + seq;
        }
        return key;
    }

    @Override
    protected MusicScoreContract.Presenter createPresenter() {
        return new MusicScorePresenter();
    }

    /**
     * WebView methods must be called on the UI thread, so evaluation is posted there. It is
     * skipped if the WebView is gone by the time the post runs. The callback, when given, receives
     * the script's result string.
     */
    private void evaluateScript(String script, @Nullable final Callback<String> callback) {
        if (script == null) {
            return;
        }
        runOnUiThread(() -> {
            if (getWebView() == null) {
                return;
            }
            getWebView().evaluateJavascript(script, callback == null ? null : callback::accept);
        });
    }

    /**
     * Runs on the UI thread, like evaluateScript. Scripts that deliver MIDI input are counted: the
     * first one is logged, and then every 50th, for example at counts 50 and 100.
     */
    @Override
    public void evaluateJavascript(String script) {
        if (script == null || TextUtils.isEmpty(script)) {
            return;
        }
        runOnUiThread(() -> {
            if (getWebView() == null) {
                return;
            }
            getWebView().evaluateJavascript(script, null);
        });
        if (script.contains("_callback_receiveMIDIMessage")) {
            if (++receiveCount == 1) {
                LogUtils.log(LOG_TAG, "receiveMIDIMessage: first");
            }
            if (receiveCount % 50 == 0) {
                LogUtils.log(LOG_TAG, "receiveMIDIMessage: count[" + receiveCount + "]");
            }
        }
    }


    /**
     * On success the score object is serialized under "score" next to error 0. On failure the
     * object's own text is sent as the whole payload.
     */
    private void sendSubmitResult(boolean uploadSuccess, Object obj) {
        String params = "";
        if (uploadSuccess) {
            params += "{";
            params += "\"error\":" + 0 + ",";
            params += "\"score\":" + JsonUtils.toJson(obj);
            params += "}";
        } else {
            params += obj.toString();
        }

        sendMsgToJs(GET_SUBMIT_RESULT, new RawJson(params));
    }

    /**
     * Back presses do not close the screen here; they are forwarded to the page. Exit paths in
     * this class include evtBack, the xyz:back URL and the timers.
     */
    @Override
    public void onBackPressed() {
        LogUtils.log(LOG_TAG, "onBackPressed");
        sendMsgToJs("onBackPressed", new RawJson("{\"error\":0}"));
    }

    /**
     * Flutter receives the code and message before finish() is called.
     */
    protected void finishWithResult(int error, String msg) {
        LogUtils.log(LOG_TAG, "finish: " + error + "-" + msg);
        callbackToFlutter(error, msg);
        finish();
    }

    /**
     * Drops the message when the bridge is released or has no invoker yet. Otherwise the message
     * is handed to the invoker's sync, logged only when devLog is true.
     */
    @Override
    public void sendMsgToJs(String methodName, RawJson params, boolean devLog) {
        if (jsBridgeHolder == null) {
            return;
        }
        if (jsBridgeHolder.getJsInvoke() == null) {
            return;
        }
        if (devLog) {
            LogUtils.log(LOG_TAG, "sendMsgToJs:" + methodName + " params: " + params);
        }
        jsBridgeHolder.getJsInvoke().sync(methodName, params);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    /**
     * Walks the running services and compares their class names with the given name; an empty name
     * returns false.
     */
    private boolean isServiceRunning(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }


    /**
     * Last heartbeat sequence and page, used to spot a sequence that goes backwards.
     * whiteScreenReported limits tracking to one report. mockHeartBeatLost is the debug switch
     * that drops heartbeats.
     */
    private int heartBeatSeq = -1;
    private String heartBeatPage = "";
    private boolean whiteScreenReported = false;
    private boolean mockHeartBeatLost = false;

    /**
     * Feeds a heartbeat one sequence lower on the same page, which takes the 80005 path; for
     * example a last seq of 10 sends 9.
     */
    public void onAbnormalRefreshTest() {
        try {
            JSONObject object = new JSONObject();
            object.put("seq", heartBeatSeq - 1);
            object.put("page", heartBeatPage);
            object.put("expire", 15000);
            handleHeartBeat(object);
            LogUtils.log(LOG_TAG, "onAbnormalRefreshTest");
        } catch (Exception e) {
            LogUtils.log(LOG_TAG, "onAbnormalRefreshTest: JSONException=" + e.getMessage());
        }
    }

    /**
     * Each call flips the mock. While it is on, heartbeats are ignored, so the armed delay timer
     * fires and reports error 80004.
     */
    public void onWhiteScreenExpiredTest() {
        mockHeartBeatLost = !mockHeartBeatLost;
        LogUtils.log(LOG_TAG, "onWhiteScreenExpiredTest set to" + mockHeartBeatLost);
    }

    /**
     * Does nothing in the background or for a null value; otherwise it posts toggleMidiTest to the
     * UI thread.
     */
    private void reportAiServiceStatus(Object value) {
        if (inBackground) {
            return;
        }
        Log.d(LOG_TAG, "aiServiceStatus: " + value);
        if (value != null) {
            String params = String.format("{\"failure_reason\":\"%s\"}", value.toString());
            runOnUiThread(() -> {
                toggleMidiTest();
            });
        }
    }


    private void toggleMidiTest() {

    }

    private void handlePitchExpected(String json) {
    }

    private void handleMidiRecordToken(JSONObject result) {
    }

    private void initAfterCreate() {

    }

    private void reserved() {
    }

    private void handleDropRecordedPart(JSONObject jsonObject) {
    }

    /**
     * Score modes as numeric values. parseIntentParams reads scoreMode as a plain int, and
     * handleStepParams compares it with SCORE_MODEL_STEP.
     */
    public enum ScoreModel {
        /**
         * 未知
         */
        UNKNOWN(-1),
        /**
         * 乐谱模块
         */
        SCORE_MODEL_STEP(1),
        /**
         * 课程模块
         */
        SCORE_MODEL_LESSON(2),
        /**
         * 评测模块
         */
        SCORE_MODEL_EVALUTE(3),
        /**
         * 跟音模块
         */
        SCORE_MODEL_FOLLOW(4),
        /**
         * 跟奏模块
         */
        SCORE_MODEL_FOLLOW2(9),
        /**
         * 跟奏灯模块
         */
        SCORE_MODEL_FOLLOWLAMP(11);

        public int getValue() {
            return value;
        }

        private int value;

        private ScoreModel(int value) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String) with a numeric lookup. An unmatched value such
         * as 5 returns UNKNOWN instead of throwing.
         */
        public static ScoreModel valueOf(int value) {
            for (ScoreModel e : ScoreModel.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Event names sent by the page, matched against the "type" field in musicScoreMsg and used as
     * keys of the luaMessage table.
     */
    private static final String EVT_CONNECT = "evtConnect";
    private static final String EVT_DISCONNECT = "evtDisconnect";
    private static final String EVT_DEVICE_CHANGED = "evtDeviceChanged";
    private static final String EVT_DEVICE_VOICE_READY = "evtDeviceVoiceReady";

    private static final String EVT_VOICE_RECOGNITION = "evtVoiceRecognition";
    private static final String EVT_STEP_CHANGE = "evtStepChange";
    private static final String EVT_SAVE_STEP = "evtSaveStep";
    private static final String EVT_REPORT_MIDI_RECORD_TOKEN = "evtReportMidiRecordToken";
    private static final String EVT_LOG = "evtLog";
    private static final String EVT_REPORT_LOG = "evtReportLog";

    private static final String EVT_TOKEN_INVALID = "evtTokenInvalid";
    private static final String EVT_VSOUND_START = "evtVSoundStart";
    private static final String EVT_VSOUND_STOP = "evtVSoundStop";
    private static final String EVT_VSOUND_PLAY = "evtVSoundPlay";

    private static final String EVT_ON_TRACK = "evtOnTrack";
    private static final String EVT_FOLLOW2_CHANGPU_START = "evtFollow2ChangpuStart";
    private static final String EVT_FOLLOW2_CHANGPU_STOP = "evtFollow2ChangpuStop";
    private static final String EVT_SET_TIMER = "evtSetTimer";
    private static final String EVT_CLEAN_TIMER = "evtCleanTimer";
    private static final String EVT_LOAD_FINISH = "evtLoadFinish";
    private static final String EVT_OPEN_AI = "evtOpenAI";

    private static final String EVT_METRONOME_RUN = "EVT_METRONOME_RUN";
    private static final String EVT_METRONOME_SET_VOLUME = "EVT_METRONOME_SET_VOLUME";
    private static final String EVT_METRONOME_REPORT = "evtMetronomeReport";

    private static final String EVT_PLAY_TTS_END = "evtPlayTTSEnd";
    private static final String EVT_HEART_BEAT = "evtHeartBeat";
    private static final String EVT_OPERN_FAVORITE = "evtOpernFavorite";
    private static final String CHANGE_METRONOME_STATUS_EVENT = "changeMetronomeStatus";
    private static final String CHANGE_METRONOME_SPEED_EVENT = "changeMetronomeSpeed";
    private static final String CMD_PLAY_TTS = "cmdPlayTTS";
    private static final String CMD_STOP_PLAY_TTS = "cmdStopPlayTTS";
    private static final String CMD_STOP_ALL_PLAY_TTS = "cmdStopAllPlayTTS";
    private static final String EVT_BACK = "evtBack";
    private static final String EVT_SHARE_TO_WECHAT = "evtShareToWechat";
    private static final String RSP_SHARE_TO_WECHAT = "rspShareToWechat";
    private static final String EVT_WECHAT_MINI_PROG_CLICK = "onWeChatMiniProgClick";
    private static final String OPEN_WECHAT_EVENT = "openWeChat";
    private static final String EVT_SHARE_IMAGE_TO_WECHAT = "evtShareImageToWechat";
    private static final String EVT_SAVE_IMAGE_TO_LOCAL = "evtSaveImageToLocal";
    public static final String PINGCE_FILE_CONTENT_EVENT = "evtAppPingceFileContent";
    public static final String PINGCE_FILE_CONTENT_RETRY_EVENT = "evtAppPingceFileContentRetry";

    private static final String EVT_SET_DATA_FOR_KEY = "evtSetDataForKey";
    private static final String EVT_DEL_DATA_FOR_KEY = "evtDelDataForKey";
    private static final String CMD_GET_DATA_FOR_KEY = "cmdGetDataForKey";
    /**
     * Reply names sent back to the page; buildRspKey can add a sequence suffix.
     */
    private static final String RSP_GET_DATA_FOR_KEY = "rspGetDataForKey";
    private static final String CMD_GET_PARAMS_FOR_KEY = "cmdGetParamsForKey";
    private static final String RSP_GET_PARAMS_FOR_KEY = "rspGetParamsForKey";
    private static final String EVT_SHARE_MINI_PROGRAM = "evtShareMiniProgramToWechat";

    private static final String EVT_LOAD_BEGIN = "evtLoadBegin";

    private static final String DANG_MAKER = "dang maker";

    /**
     * 音频控制
     */
    private static final String AUDIO_PLAY_RESET_MSG = "EVT_AUDIO_PLAY_RESET";
    /**
     * Audio message names. The _RESULT and REPORT names are sent to the page, and the rest are
     * types the page sends.
     */
    private static final String AUDIO_PLAY_LOAD_MSG = "EVT_AUDIO_PLAY_LOAD";
    private static final String AUDIO_PLAY_LOAD_RESULT_MSG = "EVT_AUDIO_PLAY_LOAD_RESULT";
    private static final String AUDIO_PLAY_START_MSG = "EVT_AUDIO_PLAY_START";
    private static final String AUDIO_PLAY_START_RESULT_MSG = "EVT_AUDIO_PLAY_START_RESULT";
    private static final String AUDIO_PLAY_STOP_MSG = "EVT_AUDIO_PLAY_STOP";
    private static final String AUDIO_PLAY_STOP_RESULT_MSG = "EVT_AUDIO_PLAY_STOP_RESULT";
    private static final String AUDIO_PLAY_PAUSE_MSG = "EVT_AUDIO_PLAY_PAUSE";
    private static final String AUDIO_PLAY_PAUSE_RESULT_MSG = "EVT_AUDIO_PLAY_PAUSE_RESULT";
    private static final String AUDIO_PLAY_RESUME_MSG = "EVT_AUDIO_PLAY_RESUME";
    private static final String AUDIO_PLAY_RESUME_RESULT_MSG = "EVT_AUDIO_PLAY_RESUME_RESULT";
    private static final String AUDIO_PLAY_SEEK_MSG = "EVT_AUDIO_PLAY_SEEK";
    private static final String AUDIO_PLAY_GET_PROGRESS_MSG = "EVT_AUDIO_PLAY_GET_PROGRESS";
    private static final String AUDIO_PLAY_REPORT_PROGRESS_MSG = "EVT_AUDIO_PLAY_REPORT_PROGRESS";
    private static final String AUDIO_PLAY_REPORT_END_MSG = "EVT_AUDIO_PLAY_REPORT_END";

    private static final String AUDIO_PLAY_REPORT_STAT_MSG = "EVT_AUDIO_PLAY_REPORT_STAT";

    private static final String AUDIO_PLAY_GET_DURATION_MSG = "EVT_AUDIO_PLAY_GET_DURATION";
    private static final String AUDIO_PLAY_SET_ENABLED_MSG = "EVT_AUDIO_PLAY_SET_ENABLED";
    private static final String AUDIO_SET_VOLUME_MSG = "EVT_AUDIO_SET_VOLUME";
    private static final String AUDIO_SET_RATE_MSG = "EVT_AUDIO_SET_RATE";
    private static final String AUDIO_SET_MUTE_MSG = "EVT_AUDIO_SET_MUTE";

    private static final String VIDEO_PLAY_LOAD_MSG = "EVT_VIDEO_PLAY_LOAD";
    private static final String VIDEO_PLAY_LOAD_RESULT_MSG = "EVT_VIDEO_PLAY_LOAD_RESULT";
    private static final String VIDEO_PLAY_START_MSG = "EVT_VIDEO_PLAY_START";
    private static final String VIDEO_PLAY_START_RESULT_MSG = "EVT_VIDEO_PLAY_START_RESULT";
    private static final String VIDEO_PLAY_STOP_MSG = "EVT_VIDEO_PLAY_STOP";
    private static final String VIDEO_PLAY_PAUSE_MSG = "EVT_VIDEO_PLAY_PAUSE";
    private static final String VIDEO_PLAY_PAUSE_RESULT_MSG = "EVT_VIDEO_PLAY_PAUSE_RESULT";
    private static final String VIDEO_PLAY_RESUME_MSG = "EVT_VIDEO_PLAY_RESUME";
    private static final String VIDEO_PLAY_RESUME_RESULT_MSG = "EVT_VIDEO_PLAY_RESUME_RESULT";
    private static final String VIDEO_PLAY_SEEK_MSG = "EVT_VIDEO_PLAY_SEEK";
    private static final String VIDEO_SET_VOLUME_MSG = "EVT_VIDEO_SET_VOLUME";
    private static final String VIDEO_SET_RATE_MSG = "EVT_VIDEO_SET_RATE";
    private static final String VIDEO_SET_MUTE_MSG = "EVT_VIDEO_SET_MUTE";
    private static final String VIDEO_PLAY_UI_MSG = "EVT_VIDEO_PLAY_UI";
    private static final String VIDEO_PLAY_RESET_MSG = "EVT_VIDEO_PLAY_RESET";

    private static final String VIDEO_PLAY_GET_PROGRESS_MSG = "EVT_VIDEO_PLAY_GET_PROGRESS";
    private static final String VIDEO_PLAY_REPORT_PROGRESS_MSG = "EVT_VIDEO_PLAY_REPORT_PROGRESS";


    private static final String VIDEO_PLAY_FOLD_RESULT_MSG = "EVT_VIDEO_PLAY_FOLD_RESULT";
    private static final String VIDEO_PLAY_UNFOLD_RESULT_MSG = "EVT_VIDEO_PLAY_UNFOLD_RESULT";
    private static final String VIDEO_PLAY_FINISH_RESULT_MSG = "EVT_VIDEO_PLAY_FINISH_RESULT";
    private static final String EVT_REPORT_RESTART_ACTION = "evtReportRestartAction";
    private static final String EVT_DROP_RECORDED_PART = "evtDropRecordedPart";
    private static final String EVT_UPLOAD_RECORDED_PART = "evtUploadRecordedPart";
    private static final String EVT_MIDI_PITCH_EXPECTED = "evtMidiPitchExpected";
    private static final String EVT_MIDI_PITCH_MISSED = "evtMidiPitchMissed";
    private static final String EVT_MIDI_PITCH_HIT = "evtMidiPitchHit";
    private static final String START_AUDIO_RECORD = "startAudioRecord";
    private static final String STOP_AUDIO_RECORD = "stopAudioRecord";
    private static final String GET_SUBMIT_RESULT = "getSubmitResult";

    private static final String EVT_NOVICE_TASK_STEP_BACK = "noviceTaskStepBack";

    ////////////////////////////////////// app监听回调
    private static final String EVT_APP_ENTER_FOREGROUND = "evtAppEnterForeground";
    /**
     * Sent to the page from onResume and onPause with {"error":0}, and from onPageLoaded with the
     * leave status.
     */
    private static final String EVT_APP_ENTER_BACKGROUND = "evtAppEnterBackground";
    private static final String EVT_APP_STATUS = "evtAppStatus";

    //播放TTS
    private static final String RSP_PLAY_TTS = "rspPlayTTS";
    //停止播放TTS
    private static final String RSP_STOP_PLAY_TTS = "rspStopPlayTTS";
    //停止全部TTS
    private static final String RSP_STOP_ALL_PLAY_TTS = "rspStopAllPlayTTS";

}
