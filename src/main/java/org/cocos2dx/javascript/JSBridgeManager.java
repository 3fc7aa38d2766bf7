/*
 * Static bridge between the Cocos JavaScript layer and the Android host activity: JS calls the
 * public static methods, and native code answers by building script strings that performJSMethod
 * evaluates on the Cocos GL thread. The current AppActivity is held through a WeakReference set by
 * setCurActivity, and most methods first check that it is alive and not finishing, returning a
 * default or doing nothing otherwise. setLessonConfig parses lesson JSON into the API base URL,
 * token and bundle name that later getters return. A recording upload runs
 * stopRecordWithEvaluation (which stores scoreId), then getOssConfig, then uploadFile, whose
 * callbacks report the URL to JS and reset scoreId.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.soltevo.midi_utils.VirtualMidiSoundPlayer;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.cocos2dx.javascript.morning.apiservice.ApiEngine;
import org.cocos2dx.javascript.morning.apiservice.ApiService;
import org.cocos2dx.javascript.morning.apiservice.RxSchedulers;
import com.pelnonor.sing.mvp.model.BaseModel;
import org.cocos2dx.javascript.morning.apiservice.model.OssConfigModel;
import org.cocos2dx.javascript.morning.utils.FileUtils;
import org.cocos2dx.javascript.morning.utils.UploadFileToOss;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JSBridgeManager {

    private static final String TAG = "JSBridgeManager";

    /**
     * Weak, so the bridge does not keep a finished activity alive; get() can return null at any
     * time, which is why each use is preceded by a null check.
     */
    private static WeakReference<AppActivity> sCurActivity;

    /**
     * Set directly through setToken or from the lesson config's token field, and read back by
     * getToken.
     */
    private static String token;
    /**
     * Whatever JS passed to closeCocosMusic, kept as-is for the host to read after the lesson
     * screen closes.
     */
    private static String cocosParams;

    private static final String NOT_IMPL_FUNC = "not impl func";

    private static final int NO_AEC_NO_FILE_MODE = 0;
    private static final int NO_AEC_WITH_FILE_MODE = 1;
    private static final int WITH_AEC_NO_FILE_MODE = 2;
    private static final int WITH_AEC_WITH_FILE_MODE = 3;
    private static final int NO_AEC_NO_FILE_RT_MODE = 4;
    private static final int NO_AEC_NO_FILE_FULL_MODE = 5;
    private static final int NO_AEC_WITH_FILE_FULL_MODE = 6;

    /**
     * Activity-dependent calls do nothing or return defaults until this has been called with a
     * live activity.
     */
    public static void setCurActivity(AppActivity activity) {
        JSBridgeManager.sCurActivity = new WeakReference<>(activity);
    }

    /**
     * 设置通用应用的Token
     */
    public static void setToken(String token) {
        JSBridgeManager.token = token;
    }

    public static String getExitCocosParam() {
        return JSBridgeManager.cocosParams;
    }

    public static String getToken() {
        log2File(TAG, "getToken: " + token);
        return token;
    }

    /**
     * Raw lesson JSON, kept as the original string so getGameConfigData can return it verbatim to
     * JS.
     */
    private static String lessonConfig;

    /**
     * A positive value selects the evaluation storage in getOssConfig and the full-URL form in
     * uploadFile. It starts at 0 and is reset to -1 whenever an upload ends, whether it succeeds
     * or fails.
     */
    private static int scoreId;

    /**
     * Returns 0 for null or non-numeric input, so callers cannot tell "abc" apart from "0".
     */
    static int stringToInt(String value) {
        int v = 0;
        try {
            v = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            v = 0;
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Stores the raw string first, then applies each field only when it is present and non-empty,
     * so a missing field leaves the earlier base URL, token or bundle name in place. Parse errors
     * are printed and swallowed.
     */
    public static void setLessonConfig(String lessonConfig) {
        JSBridgeManager.lessonConfig = lessonConfig;
        if (!TextUtils.isEmpty(JSBridgeManager.lessonConfig)) {
            try {
                JSONObject object = JSONObjectUtil.safeBuildJSONObject(JSBridgeManager.lessonConfig);

                String baseUrl = JSONObjectUtil.safeReadString(object, "url");
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    // Normalizes the base URL with a trailing slash. For example, a url of "x/api"
                    // is passed on as "x/api/", while "x/api/" is left unchanged.
                    if (!baseUrl.endsWith("/")) {
                        baseUrl += "/";
                    }
                    log2File(TAG, "setBaseURL：" + baseUrl);
                    ApiEngine.getInstance().setBaseURL(baseUrl);
                }

                String token = JSONObjectUtil.safeReadString(object, "token");
                if (token != null && !token.isEmpty()) {
                    JSBridgeManager.setToken(token);
                }

                String bundle = JSONObjectUtil.safeReadString(object, "bundle_name");
                if (!TextUtils.isEmpty(bundle)) {
                    JSBridgeManager.bundleName = bundle;
                }
                log2File(TAG, "bundleName: " + JSBridgeManager.bundleName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // ========================================= 给js调用的接口 ========================================= //

    /**
     * 获取配置的环境
     */
    public static String getAppEnv() {
        return "release";
    }


    /**
     * 获取游戏资源配置表信息
     */
    public static String getGameConfigData() {
        // Returns "" when there is no live activity. If the config was never set or is empty, it
        // also shows a toast to the user before returning "".
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return "";
        }
        if (TextUtils.isEmpty(JSBridgeManager.lessonConfig)) {
            log2File(TAG, "getGameConfigData: empty");
            Toast.makeText(JSBridgeManager.sCurActivity.get(), "资源数据配置错误", Toast.LENGTH_SHORT).show();
            return "";
        }
        return JSBridgeManager.lessonConfig;
    }


    public static void startFreqVerifyAndAdjust(int mode) {
        JSBridgeManager.logNotImplFunc("startFreqVerifyAndAdjust");
    }

    /**
     * 设置频率校正scale
     */
    public static void setFreqAdjustScale(float scaleFactor) {
    }

    /**
     * 停止频率校正和验证
     */
    public static void stopFreqVerifyAndAdjust() {
    }

    public static void initAudioRt(String extraData) {
        JSBridgeManager.logNotImplFunc("initAudioRt");
    }


    /**
     * Cocos 端 开始录音
     */
    public static void startRecord(int mode) {
        JSBridgeManager.logNotImplFunc("startRecord");
    }

    /**
     * Cocos 端 結束录音
     */
    public static void stopRecord(boolean deviceTest) {
        JSBridgeManager.logNotImplFunc("stopRecord");
    }

    /**
     * 是否已有录音权限
     */
    public static boolean hasRecordPermission() {
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return false;
        }
        // True when checkNormalPermission returns an empty string, which also covers every device
        // below API 23.
        return TextUtils.isEmpty(AppPermission.checkNormalPermission(JSBridgeManager.sCurActivity.get(), Manifest.permission.RECORD_AUDIO));
    }

    /**
     * Passed to requestPermissions; Android hands the same code back to the activity's
     * permission-result callback, which identifies this request there.
     */
    static final int PERMISSION_REQUEST_CODE = 2001;

    /**
     * 获取录音权限
     */
    public static void queryRecordPermission() {
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return;
        }
        log2File(TAG, "B queryRecordPermission");
        String permission = AppPermission.checkNormalPermission(JSBridgeManager.sCurActivity.get(), Manifest.permission.RECORD_AUDIO);
        log2File(TAG, "1 queryRecordPermission: " + permission);
        // When the permission is missing, this only opens the system dialog and does not call
        // onQueryRecordPermission. When it is already granted, JS is told true at once.
        if (!TextUtils.isEmpty(permission)) {
            log2File(TAG, "2 queryRecordPermission: requestPermissions: " + permission);
            ActivityCompat.requestPermissions(JSBridgeManager.sCurActivity.get(),
                    new String[]{
                            Manifest.permission.RECORD_AUDIO
                    }, PERMISSION_REQUEST_CODE);
        } else {
            log2File(TAG, "3 queryRecordPermission: hasPermission!" + permission);
            onQueryRecordPermission(true);
        }
        log2File(TAG, "E queryRecordPermission");
    }

    /**
     * 前往系统隐私设置界面
     */
    public static void openPrivacySetting() {
        if (sCurActivity != null && sCurActivity.get() != null) {
            // NEW_TASK lets the settings screen start as its own task on top of the app.
            Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sCurActivity.get().startActivity(intent);
        }
    }

    /**
     * 关闭cocos播放音乐
     */
    public static void closeCocosMusic(String params) {
        log2File(TAG, "closeCocosMusic " + params);
        try {
            // Stored so the host can read it later through getExitCocosParam, when the lesson
            // screen closes and sends game_over.
            JSBridgeManager.cocosParams = params;
            if (sCurActivity != null && sCurActivity.get() != null) {
                // finish() is posted to the UI thread because JS calls arrive on the Cocos thread.
                sCurActivity.get().runOnUiThread(sCurActivity.get()::finish);
            }
        } catch (Exception e) {
            log2File(TAG, "closeCocosMusic err: " + e.getMessage());
        }
    }

    /**
     * 同步歌曲的收藏状态到app
     */
    public static void favoriteSong(int songId, boolean new_is_favorite) {
        LogUtils.log(TAG, "cocos favoriteSong status sync: " + new_is_favorite + " for song:" + songId);
        Map<String, Object> params = new LinkedHashMap<>();
        // The boolean is sent as 1 or 0. For example, favoriting song 12 sends is_favorite=1,
        // song_id=12, action_from=cocos and event=opern_favorite_notify, in that insertion order.
        params.put("is_favorite", new_is_favorite ? 1 : 0);
        params.put("song_id", songId);
        params.put("action_from", "cocos");
        params.put("event", "opern_favorite_notify");
        // Dropped when there is no live activity (never set, or already collected).
        if (sCurActivity != null && sCurActivity.get() != null) {
            sCurActivity.get().onCocosRequestWithMap("opern_favorite_notify", params);
        }
    }

    public static boolean isFavoriteSong(int songId) {
        return false;
    }

    /**
     * 向app上报登录过期
     */
    public static void loginExpired() {
        LogUtils.log(TAG, "cocos report loginExpired from cocos");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action_from", "cocos");
        params.put("event", "report_login_expired_notify");
        if (sCurActivity != null && sCurActivity.get() != null) {
            sCurActivity.get().onCocosRequestWithMap("report_login_expired_notify", params);
        }
    }

    /**
     * Concatenating a boolean gives the JS literal directly, e.g.
     * window.AudioRtUtils.onQueryRecordPermission(false);.
     */
    public static void onQueryRecordPermission(boolean hasPermission) {
        log2File(TAG, "B onQueryRecordPermission: " + hasPermission);
        String script = "window.AudioRtUtils.onQueryRecordPermission(" + hasPermission + ");";
        performJSMethod(script);
        log2File(TAG, "E onQueryRecordPermission: " + hasPermission);
    }

    public static void onReceiveFreqResultData(int freq, String extra) {
    }

    public static void setUserProperty(String property) {
    }

    public static void trackEvent(String eventType) {
        // Events without a value are broadcast with an empty properties string.
        broadcastTrackData(eventType, "");
    }

    public static void trackEvent(String eventType, String value) {
        LogUtils.log(TAG, "trackEvent: " + eventType + "， " + value);
        Log.d(TAG, "trackEvent: " + eventType + "， " + value);
        broadcastTrackData(eventType, value);
    }

    public static void trackLogIn(String user_id) {
    }

    public static void trackLogOut() {
    }

    public static void setCommonTrackData(String commonParamStr) {
    }

    public static void hideSplash() {
        if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
            return;
        }
        sCurActivity.get().runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void logNotImplFunc(String func) {
        log2File(TAG, NOT_IMPL_FUNC + ":" + func);
    }

    public static void log(String message) {
        log2File(TAG, message);
    }

    /**
     * Writes each message both to LogUtils and to logcat under the same tag.
     */
    public static void log2File(String tag, String message) {
        LogUtils.log(tag, message);
        Log.d(tag, message);
    }

    public static void onReceiveAudioRTData(int timestamp, long length, long start_time) {

    }

    private static String bundleName;

    public static String getBundleName() {
        // Returns "" when there is no live activity, even if a bundle name was set from the lesson
        // config.
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return "";
        }
        log2File(TAG, "getBundleName: " + bundleName);
        if (bundleName == null || TextUtils.isEmpty(bundleName)) {
            return "";
        }
        return bundleName;
    }

    /**
     * 获取设备CPU型号
     */
    public static String getCPU() {
        String ret = "";
        try {
            // android.os.SystemProperties is not public API, so its static get(key, default) is
            // reached through reflection. The call returns "unknown" when the property is unset,
            // and ret stays "" if the reflection fails.
            Class<?> pClass = Class.forName("android.os.SystemProperties");
            Method method = pClass.getMethod("get", new Class[]{String.class, String.class});
            ret = (String) method.invoke(pClass, new Object[]{"ro.board.platform", "unknown"});

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * 获取文件的MD5值
     */
    public static String getFileMD5(String path) {
        return FileUtils.getFileMD5(path);
    }

    /**
     * 拷贝文件从assets目录
     */
    public static String copyFileFromAssets(String fileName, String nativePath) {
        Log.d(TAG, "copyFileFromAssets: " + fileName + ", to: " + nativePath);
        // Needs the live activity as the Context for reading assets; returns "" without one.
        if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
            return "";
        }
        return FileUtils.copyFileFromAssets(sCurActivity.get(), fileName, nativePath);
    }

    /**
     * 给js发通知
     * window.MessageChannel.msgNativeToCocos
     * {
     * "event":""
     * "params":{}
     * }
     */
    public static void appRspCocosMessage(String event, JSONObject data) {
        try {
            // The payload is {"event": event, "params": data}, with params left out when data is
            // null. Any failure is printed and swallowed.
            if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
                return;
            }
            JSONObject object = new JSONObject();
            object.put("event", event);
            if (data != null) {
                object.put("params", data);
            }
            log2File(TAG, "appRspCocosMessage: " + object);
            // The JSON text goes in as a quoted, escaped JS string literal, so any character in a
            // value stays inside the string.
            String script = String.format("window.MessageChannel.msgNativeToCocos(%s);", JSONObject.quote(object.toString()));
            performJSMethod(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells JS whether a changeAudioModel request worked, with code 0 for success and 1 for
     * failure, plus empty params.
     */
    public static void msgCocosCallback(boolean ok) {
        try {
            if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
                return;
            }
            JSONObject object = new JSONObject();
            object.put("event", "changeAudioModel");
            object.put("code", ok ? 0 : 1);
            object.put("params", new JSONObject());
            log2File(TAG, "msgCocosCallback: " + object);
            String script = String.format("window.MessageChannel.msgNativeToCocos('%s');", object);
            performJSMethod(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a JSON message from JS by its event field: cocosInitDone and openPaymentScene go
     * to the activity. Any other event, empty input, unparsable JSON or a missing event key
     * answers JS with msgCocosCallback(false).
     */
    public static void msgCocosToNative(String obj) {
        log2File(TAG, "msgCocosToNative: " + obj);
        try {
            if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
                log2File(TAG, "msgCocosToNative: no activity");
                return;
            }

            if (TextUtils.isEmpty(obj)) {
                log2File(TAG, "msgCocosToNative params empty");
                msgCocosCallback(false);

            } else {
                JSONObject object = new JSONObject(obj);
                String event = object.getString("event");
                if ("cocosInitDone".equals(event)) {
                    log2File(TAG, "msgCocosToNative cocosInitDone");
                    // 调用完cocos初始化完毕时需要执行的程序
                    if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
                        log2File(TAG, "msgCocosToNative cocosInitDone no activity");
                        return;
                    }
                    log2File(TAG, "msgCocosToNative cocosInitDone run");
                    sCurActivity.get().onCocosInitDone();

                } else if ("openPaymentScene".equals(event)) {
                    log2File(TAG, "msgCocosToNative openPaymentScene");
                    if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
                        log2File(TAG, "msgCocosToNative openPaymentScene no activity");
                        return;
                    }
                    log2File(TAG, "msgCocosToNative openPaymentScene run");
                    // The whole parsed message is passed on, so the activity reads the payment
                    // fields itself.
                    sCurActivity.get().onCocosRequestOpenPay(object);
                } else {
                    msgCocosCallback(false);
                }
            }
        } catch (Exception e) {
            log2File(TAG, "msgCocosToNative err: " + e.getMessage());
            msgCocosCallback(false);
        }
    }

    public static void performJSMethod(final String script) {
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return;
        }
        // Hops to the UI thread and from there to the Cocos GL thread, where the JS engine runs.
        // Scripts are silently dropped when there is no live activity.
        JSBridgeManager.sCurActivity.get().runOnUiThread(() -> Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script)));
    }

    public static void uploadFile(final OssConfigModel config, String filePath, String extent) {
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return;
        }

        try {
            // The remote name is the config path plus a generated file name, e.g. path "rec/" and
            // extent "mp3" give "rec/android_<yyyyMMddHHmmss>_<6 digits>.mp3". Any exception while
            // reading the config or starting the upload is reported to JS as an empty URL.
            String remoteFileName = config.getPath() + buildFileName(extent);
            UploadFileToOss.Companion.upload(JSBridgeManager.sCurActivity.get(),
                    config.getCredentials().getSecret(),
                    config.getCredentials().getAccessKeyId(),
                    config.getCredentials().getExpiration(),
                    config.getCredentials().getSecurityToken(),
                    config.getBucket(),
                    remoteFileName,
                    config.getEndPoint(),
                    filePath,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            log2File(TAG, "upload success: " + remoteFileName);
                            // An evaluation upload (scoreId > 0) reports baseUrl + "/" + the
                            // remote name; any other upload reports only the remote object name.
                            if (JSBridgeManager.scoreId > 0) {
                                performJSMethod("window.setRecordAudioUrl('" + config.getBaseUrl() + "/" + remoteFileName + "')");
                            } else {
                                performJSMethod("window.setRecordAudioUrl('" + remoteFileName + "')");
                            }
                            // After the reset, the next upload uses the general storage unless
                            // stopRecordWithEvaluation sets a score again.
                            JSBridgeManager.scoreId = -1;
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // only one of the two exceptions is set, depending on where the upload failed
                            log2File(TAG, "upload fail " + (clientExcepion != null ? clientExcepion.getMessage() : serviceException));
                            JSBridgeManager.uploadFileFailed();
                            JSBridgeManager.scoreId = -1;
                        }
                    });
        } catch (Exception e) {
            log2File(TAG, "ossConfig parse err");
            uploadFileFailed();
        }
    }

    /**
     * An empty URL is the failure signal JS receives. scoreId is reset here as well, so a failed
     * evaluation upload does not carry over into the next one.
     */
    private static void uploadFileFailed() {
        scoreId = -1;
        performJSMethod("window.setRecordAudioUrl('')");
    }

    /**
     * 设置期望midi
     */
    public static void setExpectMidi(String json) {
        logNotImplFunc("setExpectMidi");
    }

    /**
     * 清除期望midi */
    public static void clearExpectedMidi(String trackId) {
        logNotImplFunc("clearExpectedMidi");
    }
    /**
     * 清除所有期望midi */
    public static void clearAllExpectedMidi() {
        logNotImplFunc("clearAllExpectedMidi");
    }

    /**
     * Cocos 端 結束录音并评测
     */
    public static void stopRecordWithEvaluation(boolean deviceTest, int scoreId) {
        logNotImplFunc("stopRecordWithEvaluation");
        // The next recording upload (getOssConfig) goes to this score's evaluation storage.
        JSBridgeManager.scoreId = scoreId;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * 打开midi
     */
    public static void openMidiPlayer() {
        if (JSBridgeManager.sCurActivity == null || JSBridgeManager.sCurActivity.get() == null || JSBridgeManager.sCurActivity.get().isFinishing()) {
            return;
        }
        log2File("virtualMidi", "openMidiPlayer");
        VirtualMidiSoundPlayer.getInstance().open(JSBridgeManager.sCurActivity.get());
    }

    /**
     * 关闭midi
     */
    public static void closeMidiPlayer() {
        VirtualMidiSoundPlayer.getInstance().close();
    }


    public static void playWithPitch(int pitch, int velocity, int channel) {
        log2File("virtualMidi", "play pitch: " + pitch + ", velocity:" + velocity);
        // Builds a three-byte MIDI note-on message: status 0x90 OR'd with the channel in its low
        // bits, then pitch, then velocity. For example, channel 2, pitch 60 and velocity 100 give
        // the bytes 0x92, 60, 100; each (byte) cast keeps only the low 8 bits.
        byte[] midi = new byte[]{(byte) (channel | 0x90), (byte) pitch, (byte) velocity};
        VirtualMidiSoundPlayer.getInstance().play(midi);
    }

    public static void stopPlayWithPitch(int pitch, int channel) {
        log2File("virtualMidi", "stop play pitch" + pitch);
        // Note-off message (status 0x80 plus the channel) with velocity 0 for the same pitch.
        byte[] midi = new byte[]{(byte) (channel | 0x80), (byte) pitch, 0};
        VirtualMidiSoundPlayer.getInstance().play(midi);
    }

    /**
     * 在默认通道播放音高
     */
    public static void playWithPitch(int pitch, int velocity) {
        log2File("virtualMidi", "play pitch: " + pitch + ", velocity:" + velocity);
        // Same note-on message on channel 0, since the status byte has no channel bits.
        byte[] midi = new byte[]{(byte) 0x90, (byte) pitch, (byte) velocity};
        VirtualMidiSoundPlayer.getInstance().play(midi);
    }

    /**
     * 在默认通道停止播放音高
     */
    public static void stopPlayWithPitch(int pitch) {
        log2File("virtualMidi", "stop play pitch" + pitch);
        byte[] midi = new byte[]{(byte) 0x80, (byte) pitch, 0};
        VirtualMidiSoundPlayer.getInstance().play(midi);
    }

    public static void sendMidi(String str) {
        // Parses comma-separated decimal byte values, e.g. "144,60,100" becomes a note-on for
        // pitch 60. A non-numeric item, or one with spaces, throws NumberFormatException to the
        // caller, and values above 127 wrap through the byte cast (200 becomes -56, with the same
        // bits).
        String[] midis = str.split(",");
        byte[] data = new byte[midis.length];
        for (int i = 0; i < midis.length; i++) {
            data[i] = (byte) Integer.parseInt(midis[i]);
            System.out.println();
        }
        VirtualMidiSoundPlayer.getInstance().play(data);
    }

    public static void startAudioDevice() {
    }

    public static void stopAudioDevice() {
    }

    public static void cocosGeneralMessage(String param) {
    }

    private static String buildFileName(String extent) {

        // Produces android_<timestamp>_<six random digits>.<extent>, with the timestamp taken to
        // the second in UTC+8 regardless of the device time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date now = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = simpleDateFormat.format(now);
        Random random = new Random();
        String string = "0123456789";
        StringBuffer stringBuffer = new StringBuffer("");
        for (int i = 0; i < 6; i++) {
            stringBuffer.append(string.charAt(random.nextInt(9)));
        }
        return String.format("android_%s_%s." + extent, strDate, stringBuffer.toString());
    }

    private static void broadcastTrackData(String eventName, String properties) {
        try {
            Log.d(TAG, "Track-> cocos channel: event type: $eventType");
            if (sCurActivity == null || sCurActivity.get() == null || sCurActivity.get().isFinishing()) {
                Log.d(TAG, "Track-> cocos no activity");
                return;
            }
            // Tracking goes out as a broadcast with event_type "track_data" and extra_data holding
            // the JSON text {"eventName": ..., "properties": ...}. Failures are logged and
            // swallowed.
            Intent intent = new Intent();
            intent.setAction("com.pelnonor.helper.channel");
            JSONObject extra = new JSONObject();
            extra.put("eventName", eventName);
            extra.put("properties", properties);
            Log.d(TAG, "cocos channel: event type: $eventType, extra: " + extra.toString());
            intent.putExtra("event_type", "track_data");
            intent.putExtra("extra_data", extra.toString());
            sCurActivity.get().sendBroadcast(intent);
            Log.d(TAG, "Track-> cocos send succ");
        } catch (Exception ex) {
            Log.d(TAG, "Track-> cocos send error");
            ex.printStackTrace();
        }
    }

    public static void getOssConfig(final String filePath, final String extent) {
        Single ossConfigRequest;
        // Picks the evaluation credentials request for the stored score when scoreId > 0, and the
        // general one otherwise. Both go through RxSchedulers.switchThread and then deliver on an
        // io thread.
        if (scoreId > 0) {
            ossConfigRequest = ApiEngine.getInstance().createRetrofitService(ApiService.class)
                    .getEvalOssConfig("SND", "1", "" + scoreId)
                    .compose(RxSchedulers.switchThread()).observeOn(Schedulers.io());
        } else {
            ossConfigRequest = ApiEngine.getInstance().createRetrofitService(ApiService.class)
                    .getOssConfig()
                    .compose(RxSchedulers.switchThread()).observeOn(Schedulers.io());
        }

        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(ossConfigRequest.subscribe((Consumer<BaseModel>) model -> {
            // A response without data and a failed request both end in uploadFileFailed, so JS
            // receives an empty URL in either case.
            if (model.getData() == null) {
                uploadFileFailed();
            } else {
                OssConfigModel ossConfig = (OssConfigModel) model.getData();
                // 获取到 oss config
                log2File(TAG, "model: " + ossConfig.getBucket());
                uploadFile(ossConfig, filePath, extent);

            }

        }, (Consumer<Throwable>) throwable -> {
            log2File(TAG, "get log config fail: " + throwable.getMessage());
            uploadFileFailed();
        }));
    }
}
