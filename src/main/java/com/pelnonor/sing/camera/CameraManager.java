/*
 * Connects the Cocos game activity to camera preview, screen recording, saving and sharing, and
 * returns results through ResultCallback. Each asynchronous request stores its callback in a map
 * under a message constant. The later completion path looks that callback up and usually removes
 * it; the paths are onCameraOpened, handlePermissionResult, handleActivityResult and the
 * service-stopped broadcast. Camera and recorder objects are created lazily and reused, so
 * openCamera should run before startScreenRecord for the recorder to get the preview view.
 * startScreenRecord must run before any call that reads the recorded video path. Most of the work
 * is posted to the activity's UI thread.
 */
package com.pelnonor.sing.camera;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnonor.dy.utils.DyUtils;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.PermissionUtil;
import com.pelnonor.xhs.XhsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppCfg;

public class CameraManager {

    public interface ResultCallback {
        public void onResult(int code, String message);
    }

    /**
     * Created on the first getInstance call without locking; every caller shares the camera,
     * recorder and callback state held here.
     */
    private static CameraManager instance = null;
    private static final String LOG_TAG = "CameraManagerXYZ";

    public static final String OPEN_CAMERA = "MSG_OPENCAMERA";
    public static final String CLOSE_CAMERA = "MSG_CLOSECAMERA";
    public static final String SWITCH_CAMERA = "MSG_SWITCHCAMERA";

    public static final String SWITCH_ORIENTATION = "MSG_SWITCHORIENTATION";

    public static final String START_SCREEN_RECORD_RECORD_AUDIO = "MSG_STARTSCREENRECORDRECORDAUDIO";

    public static final String STOP_SCREEN_RECORD = "MSG_STOPSCREENRECORD";

    public static final String SAVE_VIDEO_TO_ALBUM = "MSG_SAVEVIDEOTOALBUM";
    public static final String APP_INSTALLED = "MSG_APPINSTALLED";
    public static final String CHECK_VIDEO_EXISTS = "MSG_CHECKVIDEOEXISTS";
    public static final String CLEAR_VIDEO_CACHE = "MSG_CLEARVIDEOCACHE";
    public static final String SHARE_VIDEO_TO_DOUYIN = "MSG_SHAREVIDEOTODOUYIN";
    public static final String SHARE_VIDEO_TO_XIAOHONGSHU = "MSG_SHAREVIDEOTOXIAOHONGSHU";

    public static final String SEND_RECORD_MESSAGE_TO_COCOS = "MSG_SENDRECORDMESSAGETOCOCOS";

    public static final int REQUEST_CODE_CAMERA_PERMISSION = 10001;
    public static final int REQUEST_CODE_SCREEN_RECORD = 10002;

    /**
     * previewView and cameraController live from openCamera until closeCamera; screenRecorder is
     * created once in startScreenRecord and then kept.
     */
    private AutoFitSurfaceView previewView;
    private CameraController cameraController;
    private ScreenRecorder screenRecorder;

    /**
     * Holds at most one pending callback per message constant; storing a second one under the same
     * key replaces the first.
     */
    private Map<String, Object> callbacks = new HashMap<>();
    /**
     * Holds a Camera.CameraInfo facing value, 0 for back and 1 for front, which switchCamera
     * toggles.
     */
    private int cameraFacing;

    /**
     * paused becomes true on the first onPause and is never cleared, so onResume treats every
     * later resume as a return from a pause.
     */
    private boolean paused = false;
    private boolean cameraOpen = false;

    private boolean horizontal = true;
    private float recordLeft = 0;
    private float recordTop = 0;
    private float recordWidth = 0;
    private float recordHeight = 0;

    private IntentFilter stopServiceFilter = new IntentFilter(ServiceBroadcastReceiver.ACTION_SERVICE_STOPPED);

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }

        return instance;
    }

    private void clearReferences() {
        previewView = null;
        cameraController = null;
        screenRecorder = null;
    }

    private void putCallback(String method, Object callback) {
        callbacks.put(method, callback);
    }

    private ResultCallback getCallback(String method) {
        Object callback = callbacks.get(method);
        if (null == callback) {
            return null;
        } else {
            // The callers in this class only store ResultCallback objects, so the cast holds.
            return (ResultCallback) callback;
        }
    }

    private void removeCallback(String method) {
        Log.d(LOG_TAG, "delCallback:" + method);
        callbacks.remove(method);
    }

    private void dumpCallbacks() {
        Iterator<String> iterator = callbacks.keySet().iterator();
        String keys = "";
        while (iterator.hasNext()) {
            keys = ":" + iterator.next();
        }
        Log.d(LOG_TAG, "dumpCallbacks:" + keys);
    }

    /**
     * Opens the controller with the stored cameraFacing on the UI thread. It is reached from
     * openCamera and from onResume, but only once the camera permission is held.
     */
    private void onCameraOpened() {
        Activity cocosActivity = AppCfg.getCocosActivity();

        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraOpen = true;
                Log.d(LOG_TAG, "camera is open");
                cameraController.open(cameraFacing);

                // The callback is removed after it fires, so a later restore from onResume reopens
                // the camera without reporting to the caller again.
                ResultCallback callback = getCallback(OPEN_CAMERA);
                if (null != callback) {
                    callback.onResult(0, null);
                    removeCallback(OPEN_CAMERA);
                }
            }
        });
    }

    public void onPause() {
        Log.d(LOG_TAG, "onPause");
        paused = true;
    }

    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        if (!paused) {
            Log.d(LOG_TAG, "not from pause, ignore");
            return;
        }
        // Only a camera that was open when the activity paused is restored; closeCamera clears
        // cameraOpen, so a closed camera stays closed.
        if (!cameraOpen) {
            Log.d(LOG_TAG, "camera not open, ignore");
            return;
        }

        Log.d(LOG_TAG, "onResume->restore camera");
        // Reopen the camera shortly after the activity comes back
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                AppActivity cocosActivity = AppCfg.getCocosActivity();
                cocosActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCameraPermission(cocosActivity)) {
                            onCameraOpened();
                        }
                    }
                });
            }
        }, 100);
    }

    /**
     * Returns true once the open has been scheduled, not when the camera is actually open. The
     * outcome reaches the callback from onCameraOpened, or from handlePermissionResult if a
     * permission prompt was needed. When this returns false, the callback is never stored or
     * called.
     */
    public boolean openCamera(boolean isFront, float x, float y, float width, float height, ResultCallback callback) {
        AppActivity cocosActivity = AppCfg.getCocosActivity();

        if (previewView == null) {
            previewView = new AutoFitSurfaceView(cocosActivity);
        }
        // The float rectangle is truncated to int pixels; a non-zero return from addCameraView
        // aborts before any controller is created.
        int ret = cocosActivity.addCameraView(previewView, (int)x, (int)y, (int)width, (int)height);
        if (ret != 0) {
            LogUtils.log(LOG_TAG, "openCamera error:addCameraView error:" + ret);
            return false;
        }

        if (cameraController == null) {
            cameraController = new CameraController(cocosActivity, previewView);
        }

        cameraFacing = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        // The callback is stored before the work is posted, so it is in the map by the time either
        // completion path looks it up.
        putCallback(OPEN_CAMERA, callback);

        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkCameraPermission(cocosActivity)) {
                    onCameraOpened();
                }
            }
        });

        return true;
    }

    private boolean checkCameraPermission(Context context) {
        Log.d(LOG_TAG, "checkCameraPermission");
        String[] permissions = new String[] {
                Manifest.permission.CAMERA,
        };

        boolean permissionPass = true;
        Activity activity = (Activity)context;
        // A finishing activity cannot show a prompt, so this returns false without requesting, and
        // the pending open goes no further.
        if (activity.isFinishing()) {
            return false;
        }

        // 判断要申请的权限中，是否存在未允许过的
        for (int i = 0; i < permissions.length; i++) {
            // A non-empty message from PermissionUtil counts as a missing permission; the loop
            // stops at the first one.
            String message = PermissionUtil.checkNormalPermission(context, permissions[i]);
            if (!TextUtils.isEmpty(message)) {
                permissionPass = false;
                break;
            }
        }
        if (permissionPass) {
            return true;
        }

        // After the request, returning false hands the flow to handlePermissionResult, which
        // receives REQUEST_CODE_CAMERA_PERMISSION.
        activity.requestPermissions(permissions, REQUEST_CODE_CAMERA_PERMISSION);

        return false;
    }

    public void closeCamera(ResultCallback callback) {
        AppActivity cocosActivity = AppCfg.getCocosActivity();

        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraOpen = false;

                Log.d(LOG_TAG, "camera is close");
                // The controller and the callback are used without null checks, so closeCamera
                // expects an earlier openCamera and a non-null callback. Clearing both references
                // makes the next openCamera create a new view and controller.
                cameraController.close();
                cameraController = null;
                cocosActivity.delCameraView();
                previewView = null;

                callback.onResult(CameraManagerOSS.OSS_SUCC.value, null);
            }
        });
    }

    public boolean switchCamera(ResultCallback callback) {
        Activity cocosActivity = AppCfg.getCocosActivity();

        // Toggles between 0 and 1: facing 1 gives (1+1)&1 = 0, and 0 gives 1. The field changes at
        // once, before the switch itself runs.
        cameraFacing = (cameraFacing + 1) & 0x01;

        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraController.close();
                // switchTo runs 500 ms after close on the Timer thread, not the UI thread, and the
                // callback is also called from that thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "camera is switch");
                        // closeCamera may have cleared the controller on the UI thread meanwhile.
                        CameraController controller = cameraController;
                        if (controller != null) {
                            controller.switchTo(cameraFacing);
                        }
                        callback.onResult(CameraManagerOSS.OSS_SUCC.value, null);
                    }
                }, 500);
            }
        });

        // Always true; the callback reports completion later.
        return true;
    }

    public void switchOrientation(boolean isHorizontalScreen) {
        Log.d(LOG_TAG, "switchOrientation:" + isHorizontalScreen);
        final boolean tempHorizontal = isHorizontalScreen;
        // The flag is stored before the activity changes on the UI thread; startScreenRecord later
        // overwrites it from its own argument.
        horizontal = tempHorizontal;
        AppActivity cocosActivity = AppCfg.getCocosActivity();
        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "cocosActivity->setHorizontalScreen:" + tempHorizontal);
                cocosActivity.setHorizontalScreen(tempHorizontal);
            }
        });
    }

    private boolean checkScreenRecordPermission(Context context) {
        Log.d(LOG_TAG, "checkScreenRecordPermission");

        Activity activity = (Activity)context;
        if (activity.isFinishing()) {
            Log.d(LOG_TAG, "checkScreenRecordPermission 1 end");
            return false;
        }

        // Collects one entry for each check that returned a non-empty message; an empty list means
        // everything needed is already granted.
        List<String> permissionList = new ArrayList<>();
        // RECORD_AUDIO
        String recordAudioPermissionMsg = PermissionUtil.checkNormalPermission(context, Manifest.permission.RECORD_AUDIO);
        if (!TextUtils.isEmpty(recordAudioPermissionMsg)) {
            permissionList.add(recordAudioPermissionMsg);
        }
        // READ_EXTERNAL_STORAGE
        String externalReadStoragePermissionMsg = PermissionUtil.checkNormalPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!TextUtils.isEmpty(externalReadStoragePermissionMsg)) {
            permissionList.add(externalReadStoragePermissionMsg);
        }
        // WRITE_EXTERNAL_STORAGE
        String externalWriteStoragePermissionMsg = PermissionUtil.checkNormalPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!TextUtils.isEmpty(externalWriteStoragePermissionMsg)) {
            permissionList.add(externalWriteStoragePermissionMsg);
        }
        // POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String postNotificationPermissionMsg = PermissionUtil.checkNormalPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            if (!TextUtils.isEmpty(postNotificationPermissionMsg)) {
                permissionList.add(postNotificationPermissionMsg);
            }
        }

        boolean permissionPass = permissionList.size() == 0;

        if (permissionPass) {
            Log.d(LOG_TAG, "checkScreenRecordPermission 2 end");
            return true;
        } else {
            Log.d(LOG_TAG, "checkScreenRecordPermission 3");
            // The outcome arrives later in handlePermissionResult under
            // REQUEST_CODE_SCREEN_RECORD.
            activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_SCREEN_RECORD);
        }

        return false;
    }

    public void startScreenRecord(float x, float y, float width, float height, String logoPath, boolean isVertical, ResultCallback callback) {
        recordLeft = x;
        recordTop = y;
        // In vertical mode the width and height are swapped before they are stored. For example,
        // width=720 and height=1280 with isVertical true store recordWidth 1280 and recordHeight
        // 720.
        horizontal = !isVertical;
        if (horizontal) {
            recordWidth = width;
            recordHeight = height;
        } else {
            recordWidth = height;
            recordHeight = width;
        }

        AppActivity cocosActivity = AppCfg.getCocosActivity();

        // The share SDK setup is posted to the UI thread and is not waited for before recording is
        // requested.
        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DyUtils.getInstance().initSdk();
                XhsUtils.Companion.getInstance().initSdk(AppCfg.getApp());
            }
        });

        // The recorder is built once and keeps whatever previewView existed at that moment, which
        // is null if no camera was opened. Later calls only update its record area.
        if (screenRecorder == null) {
            screenRecorder = new ScreenRecorder(cocosActivity, previewView, REQUEST_CODE_SCREEN_RECORD);
        }

        screenRecorder.setRecordArea(recordLeft, recordTop, recordWidth, recordHeight, isVertical);

        // The callback stays pending until handleActivityResult answers the screen-capture
        // request, or until handlePermissionResult reports a refusal with -1.
        putCallback(START_SCREEN_RECORD_RECORD_AUDIO, callback);

        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkScreenRecordPermission(cocosActivity)) {
                    screenRecorder.requestRecord();
                }
            }
        });
    }

    /**
     * Returns true when the request code belongs to this class so the caller can stop dispatching,
     * and false otherwise.
     */
    public boolean handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(LOG_TAG, "onRequestPermissionsResult for:[REQ:" + requestCode + "][RST:" + (grantResults.length > 0 ? grantResults[0] : "") + "]");

        switch(requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                boolean hasAllPermissions = ScreenUtils.hasAllPermissions(requestCode, permissions, grantResults);

                // The callback receives 0 when the permission was granted and the camera opens,
                // OSS_NO_PERMISSION otherwise; it is then removed, as in onCameraOpened.
                CameraManagerOSS status = hasAllPermissions ? CameraManagerOSS.OSS_SUCC : CameraManagerOSS.OSS_NO_PERMISSION;
                if (hasAllPermissions) {
                    cameraOpen = true;
                    cameraController.open(cameraFacing);
                }

                ResultCallback callback = getCallback(OPEN_CAMERA);
                if (null != callback) {
                    callback.onResult(status.value, status.getMessage());
                    removeCallback(OPEN_CAMERA);
                }

                return true;

            case REQUEST_CODE_SCREEN_RECORD:
                boolean permissionPass = ScreenUtils.hasAllPermissions(requestCode, permissions, grantResults);
                Log.d(LOG_TAG, "onRequestPermissionsResult-REQUEST_CODE_SCREEN_RECORD:" + permissionPass);
                if (permissionPass) {
                    // The permission is now held, so recording is requested; the final result
                    // comes through handleActivityResult.
                    screenRecorder.requestRecord();
                } else {
                    ResultCallback resultCallback = getCallback(START_SCREEN_RECORD_RECORD_AUDIO);
                    if (resultCallback != null) {
                        // -1 reports the refusal; the callback is not removed here.
                        resultCallback.onResult(-1, null);
                    }
                }
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * Handles the answer to the screen-capture request that ScreenRecorder makes under
     * REQUEST_CODE_SCREEN_RECORD; other codes return false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult for:[REQ:" + requestCode + "][RST:" + resultCode + "]");

        switch(requestCode) {
            case REQUEST_CODE_SCREEN_RECORD: {
                ResultCallback callback = getCallback(START_SCREEN_RECORD_RECORD_AUDIO);
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = ScreenUtils.getVideoCachePath();
                    // Recording starts into the cache path from ScreenUtils, using the result code
                    // and intent that the system returned.
                    screenRecorder.startRecord(true, videoPath, resultCode, data);

                    if (callback != null) {
                        callback.onResult(CameraManagerOSS.OSS_SUCC.value, null);
                        removeCallback(START_SCREEN_RECORD_RECORD_AUDIO);
                    } else {
                        Log.e(LOG_TAG, "onActivityResult for:[REQ:" + requestCode + "][RST:" + resultCode + "] permission with null callback");
                    }
                } else {
                    // Any result other than RESULT_OK, including a user cancel, is reported as
                    // OSS_NO_PERMISSION (-10001) after a toast.
                    Activity cocosActivity = AppCfg.getCocosActivity();
                    ScreenUtils.showToast(cocosActivity, "RECORD_AUDIO permission denied");

                    if (callback != null) {
                        callback.onResult(CameraManagerOSS.OSS_NO_PERMISSION.value, null);
                        removeCallback(START_SCREEN_RECORD_RECORD_AUDIO);
                    } else {
                        Log.e(LOG_TAG, "onActivityResult for:[REQ:" + requestCode + "][RST:" + resultCode + "] no permission with null callback");
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * ServiceBroadcastReceiver calls this once the recording service reports that it has stopped.
     * The STOP_SCREEN_RECORD callback gets code 0 once and is then removed.
     */
    public void onScreenRecorderStopped() {
        Log.d(LOG_TAG, "service report:onScreenRecorderStopped");

        Activity cocosActivity = AppCfg.getCocosActivity();
        ResultCallback callback = getCallback(STOP_SCREEN_RECORD);
        if (callback != null) {
            Log.d(LOG_TAG, "onScreenRecorderStopped-sendtococos");
            callback.onResult(0,null);
            removeCallback(STOP_SCREEN_RECORD);
        }
    }

    public void stopScreenRecord(ResultCallback callback) {
        Log.d(LOG_TAG, "stopScreenRecord");

        Activity cocosActivity = AppCfg.getCocosActivity();
        putCallback(STOP_SCREEN_RECORD, callback);
        // The receiver is registered before stopService, so the stop broadcast cannot arrive
        // before anything is listening; the receiver unregisters itself in onReceive.
        cocosActivity.registerReceiver(serviceReceiver, stopServiceFilter);
        cocosActivity.stopService(new Intent(cocosActivity, ScreenRecordService.class));
    }

    public String getRecordedVideoPath() {
        // Needs an earlier startScreenRecord, because screenRecorder is only created there.
        return screenRecorder.getVideoPath();
    }

    public boolean isAppInstalled(int appCode) {
        AppActivity cocosActivity = AppCfg.getCocosActivity();
        // appCode 1 asks DyUtils whether sharing is ready, and 2 asks XhsUtils whether its app is
        // installed; any other code gives false.
        if (appCode == 1) {
            return DyUtils.getInstance().isShareReady(cocosActivity);
        } else if (appCode == 2) {
            return XhsUtils.Companion.getInstance().isXhsInstalled(cocosActivity);
        } else {
            return false;
        }
    }

    public void clearVideoCache(String videoPath) {
        // Intentionally does nothing.
    }

    public void reportEvent(String eventId, String eventPairs) {
        // reporter not use
    }

    public void saveVideoToAlbum(ResultCallback callback) {
        Log.d(LOG_TAG, "stopScreenRecord");
        AppActivity cocosActivity = AppCfg.getCocosActivity();

        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies the recorder's current video file into the gallery and passes the
                // returned path to the callback as the message, with code 0.
                File videoFile = new File(screenRecorder.getVideoPath());
                String publicDirPath = VideoGalleryUtil.saveVideoToGallery(cocosActivity, videoFile);
                if (callback != null) {
                    callback.onResult(0, publicDirPath);
                }
            }
        });
    }

    public void shareVideoToDouyin(String videoPath) {
        Log.d(LOG_TAG, "shareVideoToDouyin:" + videoPath);
        AppActivity cocosActivity = AppCfg.getCocosActivity();
        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The path argument is only logged; the file shared is always the recorder's own
                // video path.
                String realVideoPath = screenRecorder.getVideoPath();

                ArrayList<String> imageUriArrayList = new ArrayList<>();
                ArrayList<String> audioUriArrayList = new ArrayList<>();
                ArrayList<String> videoUriArrayList = new ArrayList<>();
                // appCode 1 makes getShareUriForFile also grant read access on the URI to the two
                // package names listed there.
                videoUriArrayList.add(getShareUriForFile(cocosActivity, realVideoPath, 1));

                DyUtils.getInstance().share(cocosActivity, imageUriArrayList, videoUriArrayList, audioUriArrayList, "placehold_state", "YOUR_DOUYIN_CLIENT_KEY", "", "", "", true);
            }
        });
    }

    public void shareVideoToXiaoHongShu(String videoPath) {
        Log.d(LOG_TAG, "shareVideoToXiaoHongShu:" + videoPath);
        AppActivity cocosActivity = AppCfg.getCocosActivity();
        cocosActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in shareVideoToDouyin, the argument is only logged and the recorder's path is
                // used.
                String realVideoPath = screenRecorder.getVideoPath();
                Log.d(LOG_TAG, "shareVideoToXiaoHongShu-realPath:" + realVideoPath);

                File newFile = new File(realVideoPath);
                // The authority must match the FileProvider declared for the app; FileProvider
                // throws IllegalArgumentException when the file lies outside its configured paths.
                Uri uri = FileProvider.getUriForFile(cocosActivity, "com.pelnonor.sing.provider", newFile);

                // Read access on the content URI is granted to the target package before the share
                // call.
                cocosActivity.grantUriPermission("com.xingxin.xhs", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                XhsUtils.Companion.getInstance().shareVideo(cocosActivity, realVideoPath, "sing", "sing");
            }
        });
    }

    /**
     * Returns the FileProvider content URI as a string. For appCode 1, two package names get read
     * permission on it; other codes only build the URI.
     */
    public String getShareUriForFile(Context context, String filePath,int appCode) {
        File newFile = new File(filePath);
        Uri newUri = FileProvider.getUriForFile(context, "com.pelnonor.sing.provider", newFile);
        if (appCode == 1) {
            context.grantUriPermission("com.ss.android.ugc.aweme", newUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission("com.ss.android.ugc.aweme.lite", newUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return newUri.toString();
    }

    /**
     * A non-static inner class, so each instance belongs to one CameraManager. It forwards the
     * service-stopped broadcast to the singleton and then unregisters itself.
     */
    public class ServiceBroadcastReceiver extends BroadcastReceiver
    {

        public static final String ACTION_SERVICE_STOPPED = "com.pelnonor.sing.camera.ACTION_SERVICE_STOPPED";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(ACTION_SERVICE_STOPPED))
            {
                Log.d(LOG_TAG, "stopScreenRecord BroadCast");
                CameraManager.getInstance().onScreenRecorderStopped();
                Activity cocosActivity = AppCfg.getCocosActivity();
                // This unregister pairs with the registerReceiver call in stopScreenRecord, so
                // each stop registers and releases the receiver once.
                cocosActivity.unregisterReceiver(serviceReceiver);
            }
        }

    }

    /**
     * One receiver instance is reused for every stopScreenRecord call, which lets onReceive
     * unregister the same object that was registered.
     */
    private ServiceBroadcastReceiver serviceReceiver = new ServiceBroadcastReceiver();

}
