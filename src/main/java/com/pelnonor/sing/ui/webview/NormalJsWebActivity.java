/*
 * Hosts a web page inside the WebViewActivity base and ties it to the app's Flutter side. Page
 * scripts post JSON messages through a JsBridgeHolder that initJsBridge registers as a JavaScript
 * interface, and three bridge callbacks dispatch on the message's "type" field. The handlers start
 * the player, capture or pick images, keep key-value data in shared preferences, change
 * orientation, or forward an integer command code and a string payload to Flutter through
 * callbackToFlutter. Navigations to custom URL schemes are intercepted in handleUrlLoading and
 * turned into the same Flutter calls, or into a pending payment result that onPageLoaded delivers
 * after the next load. Replies reach the page through evaluateJavascript, evaluateJs or the
 * bridge's sync call in sendMsgToJs, each posted to the UI thread.
 */
package com.pelnonor.sing.ui.webview;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltevo.webmidi.bridge.JsBridgeHolder;
import com.soltevo.webmidi.score.core.JsonUtils;
import com.soltevo.webmidi.score.core.RawJson;
import com.soltevo.webmidi.score.interfaces.Callback;
import com.soltevo.webmidi.score.interfaces.JsCallback;
import com.soltevo.webmidi.score.interfaces.meta.ErrorMeta;
import com.soltevo.webmidi.score.interfaces.meta.TrackMeta;
import com.pelnonor.sing.data.Messages;
import com.pelnonor.sing.interaction.CallFlutter;
import com.pelnonor.sing.mvp.model.ImageOptionConfig;
import com.pelnonor.sing.mvp.model.TrackDataEvent;
import com.pelnonor.sing.ui.player.PlayerActivity;
import com.pelnonor.sing.utils.BitmapUtil;
import com.pelnonor.sing.utils.FileUtils;
import com.pelnonor.sing.utils.FlutterHelper;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.PermissionHelper;
import com.pelnonor.sing.utils.PermissionUtil;
import com.pelnonor.sing.utils.SaveImageHelper;
import com.pelnonor.sing.utils.SharedPreferenceUtils;
import com.pelnonor.sing.utils.Toaster;
import com.pelnonor.sing.utils.TrackUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate registers the activity with EventBus and with a local "login_succ" receiver, and
 * onDestroy removes both. The bridge is created during initViews. Most handlers then run from
 * bridge callbacks, EventBus events, permission results or URL overrides.
 */
public class NormalJsWebActivity extends WebViewActivity {
    private static final String LOG_TAG = "NormalJsWebView";
    /**
     * These are values of the "type" field that the bridge callbacks compare against. A few of
     * them are also used as outgoing message types in sendMsgToJs.
     */
    private static final String EVT_FREQ_START = "evtFreqStart";
    private static final String EVT_FREQ_SET_PARAMS = "evtFreqSetParams";
    private static final String EVT_FREQ_STOP = "evtFreqStop";
    private static final String EVT_FREQ_CALLBACK = "evtFreqCallBack";
    private static final String EVT_FREQ_READY = "evtFreqReady";
    private static final String CMD_GET_DEVICE_INFO = "cmdGetDeviceInfo";
    private static final String RSP_GET_DEVICE_INFO = "rspGetDeviceInfo";
    private static final String EVT_BACK = "evtBack";
    private static final String EVT_FREQ_SHOW_VIDEO = "evtFreqShowVideo";
    private static final String EVT_VIDEO_PLAY_END = "evtVideoPlayEnd";
    private static final String CMD_PLAY_TTS = "cmdPlayTTS";
    private static final String RSP_PLAY_TTS = "rspPlayTTS";
    private static final String CMD_STOP_PLAY_TTS = "cmdStopPlayTTS";
    private static final String RSP_STOP_PLAY_TTS = "rspStopPlayTTS";
    private static final String CMD_STOP_ALL_PLAY_TTS = "cmdStopAllPlayTTS";
    private static final String RSP_STOP_ALL_PLAY_TTS = "rspStopAllPlayTTS";
    private static final String EVT_PLAY_TTS_END = "evtPlayTTSEnd";
    private static final String SHOW_SCORE_DIALOG = "showScoreDialog";
    private static final String EVT_ON_TRACK = "evtOnTrack";
    private static final String ON_SHARE_TO_WECHAT = "onShareToWechat";
    private static final String RSP_SHARE_TO_WECHAT = "rspShareToWechat";
    private static final String ON_SHARE_IMAGE_TO_WECHAT = "onShareImageToWechat";
    private static final String ON_BANNER_CLICK = "onBannerClick";
    private static final String ON_WATCH_TEACH_VIDEO = "onWatchTeachVideo";
    private static final String CHECK_PAY_APP_INSTALL = "checkPayAppInstall";
    private static final String ON_WECHAT_MINI_PROG_CLICK = "onWeChatMiniProgClick";
    private static final String OPEN_WECHAT = "openWeChat";
    private static final String ON_ZR_FINISH_CLOSE = "onZrFinishClose";
    private static final String ON_PAY_SUCCESS = "onPaySuccess";
    private static final String ON_LOGIN_NEEDED = "onLoginNeeded";
    private static final String NOVICE_TASK_COMPLETE_STEP = "noviceTaskCompleteStep";
    private static final String NOVICE_TASK_COMPLETE_EVALUATE = "noviceTaskCompleteEvaluate";
    private static final String NOVICE_TASK_UNDERSTANDING_PROMOTION = "noviceTaskUnderstandingPromotion";

    private static final String SHARE_MINI_PROGRAM_TO_WECHAT = "shareMiniProgramToWechat";

    private static final String ON_CHANGE_SCREEN = "onChangeScreen";
    private static final String ON_JUMP_TO_NATIVE = "onJumpToNative";
    private static final String ON_REFRESH_USER_DATA = "onRefreshUserData";
    private static final String ON_UPDATA_USER_DATA = "onUpdataUserData";
    private static final String ON_SAVE_IMAGE_TO_LOCAL = "onSaveImageToLocal";
    private static final String ON_FETCH_AB_TEST = "onFetchABTest";
    private static final String DO_AB_TEST_RESULT = "doABTestResult";
    private static final String INTERCEPT_BACK_PRESSED = "interceptBackPressed";

    private static final String CAMERA_TYPE = "camera"; // 照相
    private static final String PHOTO_TYPE = "photo"; // 相册 取图
    /**
     * handleUrlLoading strips these prefixes from the URL. The text that remains is stored in
     * pendingUrl and is later sent as the bill id of a pay result.
     */
    private static final String TUTOR_SCHEME = "tutor.example://";
    private static final String LESSONS_SCHEME = "lessons.example://";

    private static final String TUTOR_HOST_URL = "http://tutor.example";
    private static final String LESSONS_HOST_URL = "http://lessons.example";
    /**
     * These request codes must stay distinct, because onRequestPermissionsResult and
     * onActivityResult switch on them. REQUEST_PICK_IMAGE serves both as a permission request code
     * in openAlbum and as the activity-result code of the picker. REQUEST_CAMERA is used only for
     * permission prompts, and the capture result uses REQUEST_CAPTURE_IMAGE.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 10000;
    private static final int REQUEST_CAMERA_PERMISSION = 10001;
    private static final int REQUEST_PIANO_PERMISSION = 10002;
    private static final int REQUEST_CAMERA = 10003;
    private static final int REQUEST_PICK_IMAGE = 10005;
    private static final int REQUEST_CAPTURE_IMAGE = 10004;

    /**
     * This is the "what" code that messageHandler reacts to. arg1 carries the sequence number,
     * arg2 equal to 1 sets the callback-with-sequence flag, and obj holds the JSON config echoed
     * back to the page.
     */
    private static final int MSG_TTS_TIMEOUT = 46000;
    private static final String XYZ_ON_CLOSE_URL = "xyz://onClose";
    private static final String XYZ_ON_REFRESH_USER_DATA_URL = "xyz://onRefreshUserData";
    private static final String XYZ_ON_UPDATE_EXP_CAMP_INFO_URL = "xyz://onUpdateExpCampInfo";
    private static final String XYZ_ON_PAY_SUCCESS_URL = "xyz://onPaySuccess";
    private static final String XYZ_ON_SUB_SUCCESS_URL = "xyz://onSubSuccess";
    private static final String XYZ_ON_SUB_FAIL_URL = "xyz://onSubFail";
    private static final String XYZ_REFRESH_TODAY_PLAN_TIMER_URL = "xyz://refreshTodayPlanTimer";
    private static final String XYZ_ON_SHOW_NTALKER_URL = "xyz://onShowNTalker";
    private static final String XYZ_TAKE_PICTURE_URL = "xyz://takePicture";
    private static final String XYZ_SELECT_PICTURE_URL = "xyz://selectPicture";
    private static final String XYZ_ON_SIGNUP_CLASS_SUCC_URL = "xyz://onSignupClassSucc";
    private static final String XYZ_ON_GO_HOME_FROM_SPLASH_URL = "xyz://onGoHomeFromSplash";
    private static final String XYZ_ON_LOGIN_EXPIRATION_URL = "xyz://onLoginExpiration";
    private static final String XYZ_ON_LOGIN_NEEDED_URL = "xyz://onLoginNeeded";

    /**
     * These message types cover the page's key-value storage and log forwarding. Stored keys get
     * an "H5_" prefix in shared preferences, so page keys cannot collide with unprefixed app keys.
     */
    private static final String ON_GET_DATA_FOR_WEB = "onGetDataForWeb";
    private static final String ON_SAVE_DATA_FOR_WEB = "onSaveDataForWeb";
    private static final String ON_DEL_DATA_FOR_WEB = "onDelDataForWeb";
    private static final String ON_WRITE_LOG = "onWriteLog";
    private static final String ON_UPLOAD_LOG = "onUploadLog";
    private static final String ON_CLOSE = "onClose";

    /**
     * This is set from the raw camera or photo message before the picker opens, and it is read
     * when the result comes back. While it is null, a max size and scale width of 0 are passed to
     * the compressor.
     */
    private ImageOptionConfig imageOptionConfig = null;
    /**
     * This is the absolute path of the file the camera app writes into. openCamera sets it before
     * the capture starts, and onActivityResult deletes the file after encoding it.
     */
    private String imagePath = "";
    /**
     * Holds the last callback name the page supplied for each message type. A later message of the
     * same type overwrites the entry.
     */
    private Map<String, String> callbackMap = new HashMap<>();
    protected PermissionHelper permissionHelper;

    private BroadcastReceiver loginReceiver;
    /**
     * Built in initViews. sendMsgToJs and onPageLoaded do nothing with it while it is null.
     */
    private JsBridgeHolder jsBridge;
    /**
     * Holds the "funParams" value from the latest login broadcast. It is substituted for the token
     * query parameter when the entry URL is reloaded.
     */
    private String pendingFunParams;
    /**
     * Replayed through handleTtsParams when the REQUEST_PIANO_PERMISSION prompt is granted and the
     * map is non-empty.
     */
    private Map pendingParams;
    /**
     * pendingUrl keeps the text after a tutor or lessons scheme prefix. onPageLoaded sends it
     * together with payType only while payType is above zero, then clears both.
     */
    private String pendingUrl;
    private int payType;
    /**
     * On a timeout message it reports a TTS result with kResult 2 to the page. Returning false
     * lets the Handler's own handleMessage run as well. onDestroy removes every pending message,
     * so none reaches the page after the activity is gone.
     */
    private Handler messageHandler = new Handler(msg -> {
        if (msg.what == MSG_TTS_TIMEOUT) {
            sendTtsResult(msg.arg1, msg.arg2 == 1, (JSONObject) msg.obj, "");
        }
        return false;
    });
    /**
     * When true, back presses are sent to the page as an onBackPressed message instead of
     * navigating. The page's interceptBackPressed message sets it, and the start of every page
     * load resets it to false.
     */
    private Boolean interceptBackPressed = false;
    /**
     * Records the latest load progress. It starts at 101, outside the 0 to 100 range the WebView
     * reports, so the first log line shows that no progress has been reported yet.
     */
    int lastProgress = 101;
    private long createTime = 0L;
    private long resumeTime = 0L;
    private String pendingMessage = "";

    @Override
    protected boolean shouldUseSonic() {
        return false;
    }

    /**
     * Pushes a typed message to the page through the bridge's invoker, and drops it silently when
     * the bridge or its invoker is missing. The sync call is posted to the UI thread because
     * callers include JavaScript-interface callbacks, which the WebView runs on a background
     * thread.
     */
    private void sendMsgToJs(String type, RawJson result) {
        if (jsBridge == null || jsBridge.getJsInvoke() == null) {
            return;
        }
        LogUtils.log(LOG_TAG, "sendMsgToJs:" + type + " params: " + result);
        runOnUiThread(() -> jsBridge.getJsInvoke().sync(type, result));
    }

    /**
     * The params map travels as a Serializable extra, so every value it holds must be serializable
     * as well, or startActivity fails when the extras are marshalled.
     */
    public static void start(Context context, String entryUrl, HashMap params) {
        Intent intent = new Intent(context, NormalJsWebActivity.class);
        intent.putExtra("entry_url", entryUrl);
        intent.putExtra("entry_params", params);
        context.startActivity(intent);
    }

    /**
     * Only the nested "params" object is forwarded, as a string under code 17. A message without
     * it is ignored.
     */
    private void handleShowScoreDialog(JSONObject jsonObject) {
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
        if (params == null) {
            return;
        }
        callbackToFlutter(17, params.toString());
    }

    /**
     * Replaces every "param=value" run up to the next "&" with the new content. For example,
     * ("h?token=old&x=1", "token", "new") gives "h?token=new&x=1", and a URL without the key comes
     * back unchanged. param is read as a regex and content as a replacement pattern, so "$" and
     * backslashes in either one take on their regex meaning.
     */
    public String changeParamForKey(String url, String param, String content) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        return url.replaceAll("(" + param + "=[^&]*)", param + "=" + content);
    }

    /**
     * Parses the "params" string extra as JSON and returns its digestHeader.token. It returns ""
     * when there are no extras or no digestHeader, and when the extra is missing or is not valid
     * JSON, because the constructor's exception is caught.
     */
    public String getToken() {
        String tokenString = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String messageParam = bundle.getString("params");
            try {
                JSONObject jsonObject = JSONObjectUtil.safeReadObject(new JSONObject(messageParam), "digestHeader");
                if (jsonObject == null) {
                    return tokenString;
                }
                tokenString = JSONObjectUtil.safeReadString(jsonObject, "token");
            } catch (Exception e) {
                return tokenString;
            }
        }
        return tokenString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "--onActivityResult--" + requestCode + "    " + resultCode);
        // A capture is read back from imagePath, the file handed to the camera app through
        // EXTRA_OUTPUT, because the result intent carries no image in that case. A pick, in
        // contrast, returns a content URI in data. In both branches the image is compressed and
        // sent to the page as base64.
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // 得到照片数据
            int max = imageOptionConfig == null ? 0 : imageOptionConfig.maxSize;
            int scaleWidth = imageOptionConfig == null ? 0 : imageOptionConfig.scaleWidth;
            //传递给js
            evaluateJavascript("javascript:cameraCall('" + BitmapUtil.imageByteToBase64(BitmapUtil.compressImageToByte(imagePath, max, scaleWidth)) + "')", null);
            // The temporary capture file is deleted only after its bytes have been encoded for the
            // page.
            FileUtils.deleteFile(imagePath);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri imageUri = data.getData();
                handlePhotoResult(imageUri);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in priority order. The page gets the press if it asked for
        // interception; otherwise WebView history is used if there is any. Only after both does
        // the activity report to Flutter and close.
        if (getWebView() != null) {
            LogUtils.log(LOG_TAG, "interceptBackPressed " + interceptBackPressed);
            if (interceptBackPressed) {
                LogUtils.log(LOG_TAG, "send onBackPressed to h5");
                sendMsgToJs("onBackPressed", new RawJson("{\"error\":0}"));
                return;
            } else {
                LogUtils.log(LOG_TAG, "webview onBackPressed");
                if (getWebView().canGoBack()) {
                    getWebView().goBack(); // goBack()表示返回WebView的上一页面
                    return;
                }
            }
        }
        // Reached when there is no WebView or no history is left. Flutter is told with code 0
        // before the default back handling finishes the activity.
        callbackToFlutter(0, "");
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first, because rlTitle, tvTitle and the params map used below come
        // from the base activity.
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        // The value must be an Integer, otherwise the cast throws. 1 forces landscape, and any
        // other number forces portrait.
        if (getParamsMap().containsKey("isLandscape")) {
            setOrientation((Integer) getParamsMap().get("isLandscape"));
        }

        // The check matters because EventBus throws if the same subscriber registers twice.
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // A "title" key shows the title bar even when its value is empty. The text itself is set
        // only when it is non-empty.
        if(getParamsMap().containsKey("title")) {
            rlTitle.setVisibility(View.VISIBLE);
            String title = (String) getParamsMap().get("title");
            if(!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
        } else {
            rlTitle.setVisibility(View.GONE);
        }

        permissionHelper = new PermissionHelper(this);
        // On "login_succ", reads JSON from the "responseToH5" extra and takes its funParams as the
        // new token. The entry URL is then reloaded with the base headers. For example, funParams
        // "t2" turns "...?token=t1" into "...?token=t2". An empty funParams leaves the page as it
        // is.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String fullStyle = intent.getStringExtra("responseToH5");
                Log.d(LOG_TAG, "fullStyle: " + fullStyle);
                JSONObject jsonObject = JSONObjectUtil.safeBuildJSONObject(fullStyle);
                pendingFunParams = JSONObjectUtil.safeReadString(jsonObject, "funParams");
                String originUrl = getEntryUrl();
                if (!TextUtils.isEmpty(pendingFunParams)) {
                    //将token重新放入到url参数内
                    String newUrl = changeParamForKey(originUrl, "token", pendingFunParams);
                    if (webView != null) {
                        webView.loadUrlWithHeaders(newUrl, getHeaderParams());
                    }
                }

            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent from inside this app
        // process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("login_succ"));
        reportPageCreate();
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps EventBus and the broadcast manager from calling into a
        // destroyed activity. Clearing the handler drops any pending TTS timeouts.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        }
        messageHandler.removeCallbacksAndMessages(null);
        reportPageClose();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyUp: " + keyCode + " event: " + event.getAction());
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each new page starts with interception off, so the page must send interceptBackPressed again
     * after it loads to take over the back key.
     */
    public void onLoadStarted() {
        Log.d(LOG_TAG, "onLoadStarted: ");
        interceptBackPressed = false;
        Log.d(LOG_TAG, "interceptBackPressed:false ");
    }

    @Override
    public void onPageStarted() {
        super.onPageStarted();
        onLoadStarted();
        Log.d(LOG_TAG, "onPageStarted:");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is asked through app_invoke to pause its audio here and to resume it in
        // onResume, following the activity's foreground state.
        pauseAudio();
    }

    @Override
    public void onProgressChanged(int newProgress) {
        super.onProgressChanged(newProgress);
        Log.d(LOG_TAG, "onProgressChanged: lastProgress" + lastProgress + ", newProgress " + newProgress);
        lastProgress = newProgress;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The shared helper sees every result first, and then the switch handles the codes this
        // activity issued. Only REQUEST_CAMERA, REQUEST_PICK_IMAGE and REQUEST_PIANO_PERMISSION
        // retry work on a grant. The two codes raised from URL schemes only show a message on
        // denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION://相册权限回调
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.e(LOG_TAG, "onRequestPermissionsResult: MTMTMT ");
                    Toaster.show("授权后才能正常访问相册");
                }
                break;
            case REQUEST_CAMERA_PERMISSION://照相机权限回调
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toaster.show("授权后才能正常使用照相功能");
                }
                break;
            case REQUEST_CAMERA://照相功能
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // openCamera checks both permissions again. So granting the camera while
                    // storage is still missing leads to a second prompt under the same code, and
                    // that grant lands here again.
                    openCamera();
                } else {
                    Toaster.show("授权后才能正常使用照相功能");
                }
                break;
            case REQUEST_PIANO_PERMISSION://检测琴键
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toaster.show("授权后才能正常使用琴音检测功能");
                } else {
                    // The deferred parameters are replayed only on a grant and only when the page
                    // actually supplied some.
                    if (pendingParams != null && !pendingParams.isEmpty())
                        handleTtsParams(pendingParams);
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toaster.show("授权后才能正常访问相册");
                } else {
                    openAlbum();
                }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAudio();
        reportPageOpen();
    }

    /**
     * EventBus delivers this on the main thread. It builds state, nickname and avatar, and if the
     * message text is JSON it adds the three duration fields, using 0 for any that are missing.
     * The result is sent as evtVideoPlayEnd.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playerEnd(Messages.Result result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", result.code);
            jsonObject.put("nickName", getStudentName());
            jsonObject.put("avatarURL", getAvatarUrl());
            if (!TextUtils.isEmpty(result.message)) {
                JSONObject msgObject = JSONObjectUtil.safeBuildJSONObject(result.message);
                jsonObject.put("duration", JSONObjectUtil.safeReadInt(msgObject, "duration", 0));
                jsonObject.put("totalDuration", JSONObjectUtil.safeReadInt(msgObject, "totalDuration", 0));
                jsonObject.put("study_duration", JSONObjectUtil.safeReadInt(msgObject, "study_duration", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsgToJs("evtVideoPlayEnd", new RawJson(jsonObject.toString()));
    }

    /**
     * Passes the URL and this class's name to PlayerActivity as a JSON string. The finishing check
     * inside the runnable skips the launch if the activity began closing before the runnable ran.
     */
    private void playVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", url);
                jsonObject.put("class_name", getClass().getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PlayerActivity.start(NormalJsWebActivity.this, jsonObject.toString());
        });
    }

    private void playTTS(JSONObject message) {
    }

    private void stopPlayTTS(JSONObject message) {
    }

    private void stopAllPlayTTS(JSONObject message) {
    }

    /**
     * class_name is added to the page's params before url is checked, so the player receives every
     * field the page sent plus the calling class. An empty url shows a toast instead.
     */
    private void playMedia(JSONObject jsonObject) {
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
        if (params == null) {
            return;
        }
        try {
            params.put("class_name", getClass().getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = JSONObjectUtil.safeReadString(params, "url");
        if (TextUtils.isEmpty(url)) {
            Toaster.show("media source error");
            return;
        }
        PlayerActivity.start(NormalJsWebActivity.this, params.toString());
    }

    private void shareMiniProgram(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "shareMiniProgram: ");
    }

    /**
     * Writes originUrl into params.arguments, creating that object if it is absent, and also at
     * the top level of params. It then sends code 13 and finishes the activity, so Flutter
     * receives the page it came from.
     */
    private void jumpToNative(JSONObject jsonObject) {
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
        if (params == null) {
            return;
        }
        try {
            if (params.has("arguments")) {
                JSONObjectUtil.safeReadObject(params, "arguments").put("originUrl", entryUrl);
            } else {
                JSONObject arguments = new JSONObject();
                arguments.put("originUrl", entryUrl);
                params.put("arguments", arguments);
            }
            params.put("originUrl", entryUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackToFlutter(13, params.toString());
        finish();
    }

    /**
     * The "enable" flag is read from the top level of the message, not from a params object.
     */
    private void setInterceptBackPressed(JSONObject object) {
        interceptBackPressed = JSONObjectUtil.safeReadBoolean(object, "enable");
        Log.d(LOG_TAG, "interceptBackPressed:" + interceptBackPressed);
    }

    /**
     * Forwards the bannerJsonData string from inside params under code 14. Missing params shows a
     * retry toast instead.
     */
    private void handleBannerClick(JSONObject jsonObject) {
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
        if (params == null) {
            Toaster.show("打开失败，请重试");
            return;
        }
        callbackToFlutter(14, JSONObjectUtil.safeReadString(params, "bannerJsonData"));
    }

    /**
     * Reports whether any installed app handles the payment scheme URI, by resolving an
     * ACTION_VIEW intent. On Android 11 and later the answer also depends on the manifest's
     * package-visibility queries.
     */
    private boolean isAlipayInstalled() {
        Uri appUrl = Uri.parse("alipays://platformapi/startApp");
        return new Intent(Intent.ACTION_VIEW, appUrl).resolveActivity(getPackageManager()) != null;
    }

    /**
     * Reads the user JSON kept under "flutter.sp_key_user" in the Flutter-side preferences and
     * returns data.avatar. An empty store, malformed JSON or a missing key throws JSONException,
     * which is caught, and "" is returned.
     */
    private String getAvatarUrl() {
        String avatar = "";
        String userJson = FlutterHelper.getStringForKey(this, "flutter.sp_key_user", "");
        try {
            avatar = new JSONObject(userJson).getJSONObject("data").getString("avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avatar;
    }

    /**
     * Uses the same lookup as getAvatarUrl, but for data.student_name. It also returns "" when the
     * JSON or the key is missing.
     */
    private String getStudentName() {
        String studentName = "";
        String userJson = FlutterHelper.getStringForKey(this, "flutter.sp_key_user", "");
        try {
            studentName = new JSONObject(userJson).getJSONObject("data").getString("student_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return studentName;
    }

    private void pauseAudio() {
        evaluateJavascript("javascript:app_invoke('pauseYinjiAudio');", null);
    }

    private void resumeAudio() {
        evaluateJavascript("javascript:app_invoke('resumeYinjiAudio');", null);
    }

    private void shareToWechat(JSONObject jsonObject) {
    }

    private void shareImageToWechat(JSONObject jsonObject) {
    }

    private void weChatMiniProgClick(JSONObject jsonObject) {
    }


    private void openWeChat(JSONObject jsonObject) {
    }

    /**
     * Adds the current page URL and the activity title to the page's params, then sends code 9
     * through callbackWithParams, which also runs the base back action. The work runs on the UI
     * thread because WebView.getUrl must be called there.
     */
    private void requestLogin(JSONObject jsonObject) {
        runOnUiThread(() -> {
            try {
                JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
                params.put("currentUrl", webView.getUrl());
                params.put("viewFrom", getTitle());
                callbackWithParams(9, params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Does nothing once the activity is finishing or when the script is null. The WebView is
     * fetched again inside the runnable because it may be gone by the time the runnable runs. The
     * bridge's Callback is adapted to the WebView's value callback through a method reference.
     */
    private void evaluateJavascript(String script, @Nullable Callback<String> callback) {
        if (isFinishing()) {
            return;
        }
        if (script != null) {
            runOnUiThread(() -> {
                if (getWebView() == null) {
                    return;
                }
                getWebView().evaluateJavascript(script, callback == null ? null : callback::accept);
            });
        }
    }

    /**
     * Sends the message's params object under the given code and then closes the activity. The
     * three novice task messages use this path with codes 10 to 12.
     */
    private void callbackAndFinish(int commandType, JSONObject jsonObject) {
        callbackToFlutter(commandType, JSONObjectUtil.safeReadObject(jsonObject, "params").toString());
        finish();
    }

    /**
     * The payload is sent first, and then the same code goes to the base class's onBackAction.
     * Calling super directly avoids re-entering this class's onBackAction override, which itself
     * calls this method.
     */
    protected void callbackWithParams(int commandType, String params) {
        callbackToFlutter(commandType, params);
        super.onBackAction(commandType);
    }

    /**
     * Builds the reply by string concatenation. For example, seq 3, flag true and an empty config
     * give {"kSeq":3,"kConfig":{},"kResult":2,"kCallbackWithSeq":true,"error":0}. This string is
     * sent twice, as rspPlayTTS and as evtPlayTTSEnd.
     */
    private void sendTtsResult(int seq, boolean useCallBackWithSeq, JSONObject jsonObject, String callbackString) {
        Log.d(LOG_TAG, "tts timer time out");
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        String message = "{\"kSeq\":" + seq + ",";
        message += "\"kConfig\":" + jsonObject.toString() + ",";
        message += "\"kResult\":2,";
        message += "\"kCallbackWithSeq\":" + useCallBackWithSeq + ",";
        message += "\"error\":0";
        message += "}";
        sendMsgToJs("rspPlayTTS", new RawJson(message));
        sendMsgToJs("evtPlayTTSEnd", new RawJson(message));
    }

    /**
     * For example, ("onTts", 4, true) gives "onTts_4", and with the flag false the name comes back
     * as it was.
     */
    private String appendIndex(String callback, int seq, boolean useCallBackWithSeq) {
        if (useCallBackWithSeq) {
            return callback + "_" + seq;
        }
        return callback;
    }

    private void handleTtsParams(Map params) {
    }

    /**
     * Every back action goes through callbackWithParams with an empty payload, so Flutter hears
     * the code before the base class handles it.
     */
    @Override
    protected void onBackAction(int commandType) {
        callbackWithParams(commandType, "");
    }

    /**
     * The call is posted to the UI thread because callers include bridge callbacks on background
     * threads. The CallFlutter singleton receives the integer code and the string payload as they
     * are.
     */
    private void callbackToFlutter(int commandType, String extra) {
        Log.i(LOG_TAG, "callbackToFlutter: " + commandType + ", params=" + extra);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallFlutter.Companion.getInstance().callFlutterWebViewCallBack(commandType, extra);
            }
        });
    }

    /**
     * The bridge runs its scripts through this class's evaluateJavascript, so those calls share
     * its finishing and UI-thread checks. Three callbacks split incoming messages into score,
     * web-view, log and track kinds.
     */
    private void initJsBridge() {
        jsBridge = new JsBridgeHolder((script, callback) -> {
            evaluateJavascript(script, callback);
        }, new JsCallback() {

            @Override
            public void onError(ErrorMeta errorMeta) {
                LogUtils.log(LOG_TAG, "onError: " + errorMeta.toJsonString());
            }

            @Override
            public void musicScoreMsg(String msg) {
                // Handles a narrower set of types than webViewMsg: back, show video, the TTS
                // commands, device info and tracking. Unknown types are ignored.
                Log.d(LOG_TAG, "musicScoreMsg: " + msg.toString());
                try {
                    if(TextUtils.isEmpty(msg)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(msg);
                    switch (JSONObjectUtil.safeReadString(jsonObject, "type")) {
                        case EVT_BACK:
                            onBackAction(0);
                            break;
                        case EVT_FREQ_SHOW_VIDEO:
                            playVideo(JSONObjectUtil.safeReadString(jsonObject, "videoUrl"));
                            break;
                        case CMD_PLAY_TTS:
                            playTTS(jsonObject);
                            break;
                        case CMD_STOP_PLAY_TTS:
                            stopPlayTTS(jsonObject);
                            break;
                        case CMD_STOP_ALL_PLAY_TTS:
                            stopAllPlayTTS(jsonObject);
                            break;
                        case CMD_GET_DEVICE_INFO:
                            reportDeviceInfo(RSP_GET_DEVICE_INFO);
                            break;
                        case EVT_ON_TRACK:
                            trackEvent(msg);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void webViewMsg(String msg) {
                LogUtils.log(LOG_TAG, "webViewMsg: " + msg.toString());
                if(TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String msgType = JSONObjectUtil.safeReadString(jsonObject, "type");
                    // The callback name is stored before dispatch. A message without a callback
                    // field leaves any earlier entry for that type in place.
                    if(jsonObject.has("callback")) {
                        callbackMap.put(msgType, JSONObjectUtil.safeReadString(jsonObject, "callback"));
                    }
                    // The catch below takes Exception, so a failure in any synchronous handler is
                    // logged and does not escape into the bridge thread.
                    switch (JSONObjectUtil.safeReadString(jsonObject, "type")) {
                        case ON_CLOSE:
                            onBackAction(0);
                            break;
                        case ON_WATCH_TEACH_VIDEO:
                            playMedia(jsonObject);
                            break;
                        case ON_SHARE_TO_WECHAT:
                            shareToWechat(jsonObject);
                            break;
                        case ON_SHARE_IMAGE_TO_WECHAT:
                            shareImageToWechat(jsonObject);
                            break;
                        case CMD_PLAY_TTS:
                            playTTS(jsonObject);
                            break;
                        case CMD_STOP_PLAY_TTS:
                            stopPlayTTS(jsonObject);
                            break;
                        case CMD_STOP_ALL_PLAY_TTS:
                            stopAllPlayTTS(jsonObject);
                            break;
                        case ON_WECHAT_MINI_PROG_CLICK:
                            weChatMiniProgClick(jsonObject);
                            break;
                        case SHARE_MINI_PROGRAM_TO_WECHAT:
                            shareMiniProgram(jsonObject);
                            break;
                        case OPEN_WECHAT:
                            openWeChat(jsonObject);
                            break;
                        case ON_BANNER_CLICK:
                            handleBannerClick(jsonObject);
                            break;
                        case SHOW_SCORE_DIALOG:
                            handleShowScoreDialog(jsonObject);
                            break;
                        case NOVICE_TASK_COMPLETE_STEP:
                            callbackAndFinish(10, jsonObject);
                            break;
                        case NOVICE_TASK_COMPLETE_EVALUATE:
                            callbackAndFinish(11, jsonObject);
                            break;
                        case NOVICE_TASK_UNDERSTANDING_PROMOTION:
                            callbackAndFinish(12, jsonObject);
                            break;
                        case CAMERA_TYPE:
                            // The option config is parsed from the whole raw message before the
                            // picker opens. That way the result handlers have the max size and
                            // scale width ready when the image comes back.
                            imageOptionConfig = ImageOptionConfig.fromJson(msg);
                            openCamera();
                            break;
                        case PHOTO_TYPE:
                            imageOptionConfig = ImageOptionConfig.fromJson(msg);
                            openAlbum();
                            break;
                        case ON_CHANGE_SCREEN:
                            changeScreenOrientation(jsonObject);
                            break;
                        case ON_JUMP_TO_NATIVE:
                            jumpToNative(jsonObject);
                            break;
                        case ON_ZR_FINISH_CLOSE:
                            // params is read inside the UI runnable. When it is absent, nothing is
                            // sent and the activity stays open; otherwise code 19 is sent and the
                            // base back action runs.
                            runOnUiThread(() -> {
                                JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
                                if (params == null) {
                                    return;
                                }
                                callbackWithParams(19, params.toString());
                            });
                            break;
                        case ON_FETCH_AB_TEST:
                            fetchABTest(jsonObject);
                            break;
                        case ON_SAVE_IMAGE_TO_LOCAL:
                            saveImageToLocal(jsonObject);
                            break;
                        case INTERCEPT_BACK_PRESSED:
                            setInterceptBackPressed(jsonObject);
                            break;
                        case CMD_GET_DEVICE_INFO:
                            reportDeviceInfo(RSP_GET_DEVICE_INFO);
                            break;
                        case ON_REFRESH_USER_DATA:
                            callbackToFlutter(6, "");
                            break;
                        case CHECK_PAY_APP_INSTALL:
                            processPayCallback(jsonObject);
                            break;
                        case ON_PAY_SUCCESS:
                            callbackToFlutter(1, "");
                            break;
                        case ON_LOGIN_NEEDED:
                            requestLogin(jsonObject);
                            break;
                        case ON_SAVE_DATA_FOR_WEB:
                            saveDataForWeb(jsonObject);
                            break;
                        case ON_DEL_DATA_FOR_WEB:
                            deleteDataForWeb(jsonObject);
                            break;
                        case ON_GET_DATA_FOR_WEB:
                            getDataForWeb(jsonObject);
                            break;
                        // The braces give params its own scope, so its name does not clash with
                        // the params declared in the lambda of the earlier case.
                        case ON_UPDATA_USER_DATA: {
                            JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
                            callbackToFlutter(21, params.toString());
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLog(String msg) {
                Log.d(LOG_TAG, "onLog: " + msg);
                if(TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String msgType = JSONObjectUtil.safeReadString(jsonObject, "type");

                    switch (msgType) {
                        case ON_WRITE_LOG:
                            String message = JSONObjectUtil.safeReadString(jsonObject, "message");
                            if(message == null) {
                                return;
                            }
                            LogUtils.log("H5", message);
                            break;
                        case ON_UPLOAD_LOG:
                            callbackToFlutter(20, "");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onTrack(TrackMeta track) {
                // A track of type "user" with data updates the user profile. Any other track,
                // including a "user" track with empty data, is sent as a web event under its event
                // name.
                Log.d(LOG_TAG, "onTrack: " + track.toString());
                // 追踪事件
                if (!TextUtils.isEmpty(track.trackType)
                    && track.trackType.equals("user")
                    && !TextUtils.isEmpty(track.jsonData)) {
                    TrackUtils.setUserProfile(track.jsonData);
                } else {
                    TrackUtils.trackObjWeb(
                        track.eventName,
                        track.jsonData);
                }
            }

        });

        // The interface object is attached under the bridge's chosen name. The WebView exposes
        // such objects to pages loaded after the call, which is why this runs during initViews.
        getWebView().addJavascriptInterface(jsBridge.getJavascriptInterface(),
            jsBridge.getJavascriptInterfaceName());
    }

    @Override
    protected void onPageLoaded() {
        Log.d(LOG_TAG, "onPageFinish: ");
        if (jsBridge != null) {
            jsBridge.injectWebScoreJs();
        }
        if (!getEntryUrl().startsWith("file:///android_asset/flutter_assets/")) {
            reportAppStatus();
            if (!isMorning()) {
                sendMsgToJs(EVT_FREQ_READY, null);
            }
            if (!TextUtils.isEmpty(pendingUrl)) {
                // For example, if pendingUrl is "B42" and payType is 2, sendPayResult sends
                // bill_id "B42" with type 2. Both fields are cleared only after a successful send,
                // so a JSON failure keeps them for the next load.
                if (payType > 0 && sendPayResult(payType, pendingUrl)) {
                    payType = 0;
                    pendingUrl = "";
                }
            }
        }
    }

    /**
     * Looks up "H5_" plus the key in shared preferences, defaulting to "". It then calls the page
     * function named by the message's top-level "callback" with {"value":...} passed as a quoted
     * string. For example, key "theme" stored as "dark" calls cb("{\"value\":\"dark\"}"). An empty
     * key or callback ends the call without a reply.
     */
    private void getDataForWeb(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "onGetDataForKeyWeb: ");
        try {
            JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
            if (params == null) {
                return;
            }
            LogUtils.log(LOG_TAG, "onGetDataForKeyWeb:  " + params);
            String callback = JSONObjectUtil.safeReadString(jsonObject, "callback");
            String key = JSONObjectUtil.safeReadString(params, "key");

            if (TextUtils.isEmpty(key)) return;
            Object obj = SharedPreferenceUtils.get(this, "H5_" + key, "");
            String value = obj.toString();
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("value", value);
            evaluateJs(callback, jsonResult.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getDataForWeb, this reads the callback name from inside params. After removing "H5_"
     * plus the key it replies with "{}", and it stays silent when the key or callback is empty.
     */
    private void deleteDataForWeb(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "onDelDataForKeyWeb: ");
        try {
            JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
            if (params == null) {
                return;
            }
            LogUtils.log(LOG_TAG, "onDelDataForKeyWeb: " + params);
            String key = JSONObjectUtil.safeReadString(params, "key");
            String callback = JSONObjectUtil.safeReadString(params, "callback");
            if (TextUtils.isEmpty(key)) return;

            SharedPreferenceUtils.remove(this, "H5_" + key);
            LogUtils.log(LOG_TAG, "onDelDataForKeyWeb: succ H5_" + key);

            if (TextUtils.isEmpty(callback)) return;
            evaluateJs(callback, "{}");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty key or a null value is rejected, but an empty-string value is stored. The callback
     * name is read from params, and it receives "{}" once the write has been issued.
     */
    private void saveDataForWeb(JSONObject jsonObject) {
        LogUtils.log(LOG_TAG, "onSetDataForKeyWeb: ");
        try {
            JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
            if (params == null) {
                return;
            }

            LogUtils.log(LOG_TAG, "onSetDataForKeyWeb: " + params);

            String key = JSONObjectUtil.safeReadString(params, "key");
            String value = JSONObjectUtil.safeReadString(params, "value");
            String callback = JSONObjectUtil.safeReadString(params, "callback");
            if (TextUtils.isEmpty(key) || value == null) return;

            SharedPreferenceUtils.put(this, "H5_" + key, value);
            LogUtils.log(LOG_TAG, "onSetDataForKeyWeb: succ H5_" + key);

            if (TextUtils.isEmpty(callback)) return;
            evaluateJs(callback, "{}");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The camera permission is checked first, then storage, and each missing one raises its own
     * prompt under REQUEST_CAMERA, whose grant calls back into this method. Once both are granted,
     * the target file is created and its path recorded. Capture starts only if some app handles
     * ACTION_IMAGE_CAPTURE and a shareable URI could be made.
     */
    private void openCamera() {
        String cameraPermission = PermissionUtil.checkNormalPermission(this, Manifest.permission.CAMERA);
        String writePermission = PermissionUtil.checkNormalPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!TextUtils.isEmpty(cameraPermission)) {
            ActivityCompat.requestPermissions(this, new String[]{cameraPermission}, REQUEST_CAMERA);
            return;
        }
        if (!TextUtils.isEmpty(writePermission)) {
            ActivityCompat.requestPermissions(this, new String[]{writePermission}, REQUEST_CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = FileUtils.createImageFile(this);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile == null) {
                return;
            }

            String photoPath = photoFile.getAbsolutePath();

            Uri photoUri = FileUtils.getFileUri(this, photoFile);
            imagePath = photoPath;
            if (photoUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The write grant lets the camera app write into the provider URI that
                // EXTRA_OUTPUT points at.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
            }
        }
    }

    /**
     * The storage prompt reuses REQUEST_PICK_IMAGE, and a grant re-enters this method. The picker
     * is wrapped in a chooser only when something can handle it; otherwise the method logs and
     * returns, and the page gets no reply.
     */
    private void openAlbum() {
        String writePermission = PermissionUtil.checkNormalPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!TextUtils.isEmpty(writePermission)) {
            ActivityCompat.requestPermissions(this, new String[]{writePermission}, REQUEST_PICK_IMAGE);
            return;
        }
        LogUtils.log(LOG_TAG, "Album permission pass");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent = Intent.createChooser(intent, "选择照片");
        } else {
            LogUtils.log(LOG_TAG, "intent.resolveActivity err");
            return;
        }

        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Turns the content URI into a file path through FileUtils, then compresses the file with the
     * stored options and passes base64 to the page's photoCall. Any failure is only logged, so the
     * page receives no call.
     */
    private void handlePhotoResult(Uri uri) {
        String path = FileUtils.uriToSafePath(this, uri);
        try {
            //传递给js
            int max = imageOptionConfig == null ? 0 : imageOptionConfig.maxSize;
            int scaleWidth = imageOptionConfig == null ? 0 : imageOptionConfig.scaleWidth;
            evaluateJavascript("javascript:photoCall('" + BitmapUtil.imageByteToBase64(BitmapUtil.compressImageToByte(path, max, scaleWidth)) + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        initJsBridge();
    }

    /**
     * The early returns skip work when the requested orientation already matches. The fullscreen
     * flag is added when switching to landscape and cleared when switching to portrait.
     */
    private void setOrientation(int isLandscape) {
        LogUtils.log(LOG_TAG, "configOrientation:" + isLandscape);
        if (isLandscape == 1) {
            //强制横屏
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //强制竖屏
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The value is read from the key spelled "isLandspace" inside params and applied on the UI
     * thread. A value of 1 means landscape, and anything else means portrait.
     */
    private void changeScreenOrientation(JSONObject jsonObject) {
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
        if (params == null) {
            return;
        }
        int isLandscape = JSONObjectUtil.safeReadInt(params, "isLandspace");
        LogUtils.log(LOG_TAG, "onPayWebView setScreenOrientation:" + isLandscape);

        runOnUiThread(() -> {
            setOrientation(isLandscape);
        });
    }

    /**
     * imageData is handed to SaveImageHelper along with the shared permissionHelper. That helper
     * sees every permission result first in onRequestPermissionsResult.
     */
    private void saveImageToLocal(JSONObject jsonObject) {
        JSONObject params = JSONObjectUtil.safeReadObject(jsonObject, "params");
        if (params == null) {
            return;
        }
        String data = JSONObjectUtil.safeReadString(params, "imageData");

        SaveImageHelper helper = new SaveImageHelper(data, permissionHelper, this);
        helper.saveImage();
    }

    private void fetchABTest(JSONObject jsonObject) {
    }

    /**
     * The boolean from handleUrlLoading is returned as is, and true means this class has dealt
     * with the URL.
     */
    @Override
    protected boolean handleUrlOverride(WebView webView, String url) {
        return handleUrlLoading(webView, url);
    }

    /**
     * Prefixes are checked in order and the first match wins. The webView parameter is an Object,
     * so actions that need a WebView run only when it really is one.
     */
    boolean handleUrlLoading(Object webView, String url) {
        Log.d(LOG_TAG, "onReceiveUrlLoading: " + url);

        // These external app links are never opened. The user sees a toast and the navigation is
        // marked as handled.
        if (url.startsWith("bilibili://") || url.startsWith("intent://m.jd.com")) {
            Toaster.show("请打开APP");
            return true;
        } else if (url.startsWith(XYZ_ON_CLOSE_URL) || url.startsWith(XYZ_ON_SUB_FAIL_URL) || url.startsWith(ON_CLOSE)) {
            onBackAction(0);
            return true;
        }
        else if (url.startsWith(XYZ_ON_SHOW_NTALKER_URL)) {
            callbackToFlutter(4, "");
            return true;
        }
        else if (url.startsWith(XYZ_ON_SIGNUP_CLASS_SUCC_URL)) {
            onBackAction(7);
            return true;
        }
        else if (url.startsWith(XYZ_ON_LOGIN_EXPIRATION_URL)) {
            onBackAction(3);
            return true;
        }
        else if (url.startsWith(XYZ_ON_SUB_SUCCESS_URL)) {
            onBackAction(1);
            return true;
        }
        else if (url.startsWith(XYZ_ON_PAY_SUCCESS_URL)) {
            callbackToFlutter(16, "");
            return true;
        }
        else if (url.startsWith(XYZ_REFRESH_TODAY_PLAN_TIMER_URL)) {
            callbackToFlutter(8, "");
            return true;
        }
        else if (url.startsWith(XYZ_ON_LOGIN_NEEDED_URL)) {
            // Sends code 9 with the blocked navigation target and the page's current URL, then
            // runs the base back action through callbackWithParams.
            try {
                String currentUrl = this.webView.getUrl();
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("navigationUrl", url);
                paramsObject.put("currentUrl", currentUrl);
                callbackWithParams(9, paramsObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith(XYZ_ON_GO_HOME_FROM_SPLASH_URL)) {
            onBackAction(18);
            return true;
        } else if (url.startsWith(XYZ_ON_UPDATE_EXP_CAMP_INFO_URL)) {
            onBackAction(22);
            return true;
        }else if (url.startsWith(XYZ_ON_REFRESH_USER_DATA_URL)) {
            callbackToFlutter(6, "");
            return true;
        } else if (url.startsWith(XYZ_SELECT_PICTURE_URL)) {
            // On API 23 and later this only requests storage permission when it is missing. The
            // result handler shows a toast on denial, and nothing here opens the album.
            String writePermission = PermissionUtil.checkNormalPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!TextUtils.isEmpty(writePermission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{writePermission}, REQUEST_STORAGE_PERMISSION);
            }
            return true;
        } else if (url.startsWith(XYZ_TAKE_PICTURE_URL)) {
            String cameraPermission = PermissionUtil.checkNormalPermission(this, Manifest.permission.CAMERA);
            if (!TextUtils.isEmpty(cameraPermission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{cameraPermission}, REQUEST_CAMERA_PERMISSION);
            }
            return true;
        } else if (url.contains("wx.tenpay.com")) {
            return true;
        } else if (url.startsWith("weixin:")) {
            return true;
        }else if (url.startsWith(TUTOR_SCHEME)) {
            String nativeUrl = url.replace(TUTOR_SCHEME, "");
            if(!TextUtils.isEmpty(nativeUrl)) {
                if (webView instanceof WebView) {
                    WebView tutorWebView = (WebView) webView;
                    if(tutorWebView.canGoBack()) {
                        tutorWebView.goBack();
                    }
                }
                pendingUrl = nativeUrl;
            }
            return true;
        } else if (url.startsWith("tel:")){
            // The full tel: URL is forwarded unchanged under code 15 instead of being dialed here.
            callbackToFlutter(15, url);
            return true;
        } else if (url.startsWith(LESSONS_SCHEME)) {
            String nativeUrl = url.replace(LESSONS_SCHEME, "");
            if(!TextUtils.isEmpty(nativeUrl)) {
                if (webView instanceof WebView) {
                    WebView lessonsWebView = (WebView) webView;
                    if(lessonsWebView.canGoBack()) {
                        lessonsWebView.goBack();
                    }
                }
                pendingUrl = nativeUrl;
            }
            return true;
        }else if (url.startsWith("alipays") || url.startsWith("alipay")) {
            if(webView instanceof WebView) {
                ((WebView) webView).goBack();
            }
            return false;
        } else {
            // Any other URL is loaded explicitly into the same WebView and reported as handled.
            if (webView instanceof  WebView) {
                ((WebView) webView).loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Builds the payload {"bill_id":...,"type":...} and leaves bill_id out when the id is empty;
     * for example, (2, "B42") gives {"bill_id":"B42","type":2}. Pages where isMorning() is true
     * get onPayResult with this JSON as a quoted string. Other pages get
     * app_invoke('doTradeResult', {...}) with an object literal.
     */
    private boolean sendPayResult(int payType, String billId) {
        try {
            JSONObject paramsObject = new JSONObject();
            if (!TextUtils.isEmpty(billId)) {
                paramsObject.put("bill_id", billId);
            }
            paramsObject.put("type", payType);

            if (isMorning()) {
                evaluateJs("onPayResult", paramsObject.toString());
            } else {
                String method = String.format("javascript:app_invoke('doTradeResult',%s);", paramsObject.toString());
                Log.d(LOG_TAG, "mothed: " + method);
                getWebView().evaluateJavascript(method, value -> {
                    Log.d(LOG_TAG, "evaluateJavascript: " + value);
                });
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void processPayCallback(JSONObject jsonObject) {
        String callback = JSONObjectUtil.safeReadString(jsonObject, "callback");
        Log.d(LOG_TAG, "processPayCallback: " + payType);
    }

    /**
     * JSONObject.quote turns params into a JavaScript string literal, so the page function
     * receives a string it must parse. For example, method cb with {"a":1} produces
     * cb("{\"a\":1}");.
     */
    private void evaluateJs(String method, String params) {
        String script = String.format("%s(%s);", method, JSONObject.quote(params));
        Log.d(LOG_TAG, "evaluateJs: mothed: " + script);
        runOnUiThread(() -> getWebView().evaluateJavascript(script, value -> {
            Log.d(LOG_TAG, "evaluateJavascript: " + value);
        }));
    }

    /**
     * Appends "&" so that the last parameter also ends with "&". It then matches "?" or "&", an
     * optional "#", the name and an alphanumeric value. For example, ("a?id=42&x=1", "id") matches
     * "?id=42&" and returns "42". A value containing other characters, such as "4-2", fails the
     * match and returns null.
     */
    private String extractQueryParam(String uri, String param) {
        uri = uri + "&";
        String reg = "(\\?|&){1}#{0,1}" + param + "=[a-zA-Z0-9]*(&{1})";
        Pattern r = Pattern.compile(reg);
        Matcher m = r.matcher(uri);
        if (m.find()) {
            System.out.println(m.group(0));
            return m.group(0).split("=")[1].replace("&", "");
        } else {
            return null;
        }
    }

    /**
     * Parses the whole message into TrackDataEvent, serializes only its trackData back to JSON,
     * and records it under trackName. Input that parses to null is dropped.
     */
    private void trackEvent(String msg) {
        TrackDataEvent trackDataEvent = JsonUtils.fromJson(msg, TrackDataEvent.class);
        if (trackDataEvent == null) {
            return;
        }
        String jsonString = JsonUtils.toJson(trackDataEvent.trackData);
        TrackUtils.track(trackDataEvent.trackName, jsonString);
    }

    /**
     * These public hooks are called at create, resume and destroy, and a subclass can override
     * them to report page lifecycle.
     */
    public void reportPageCreate() {}

    public void reportPageOpen() {}

    public void reportPageClose() {}
}
