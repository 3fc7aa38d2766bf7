/*
 * A process-wide singleton that binds an Activity to LocalRemoteService, starts its web server and
 * passes results to one LocalServiceCallback. bindService sends the token and port in the intent.
 * When the connection succeeds, initService registers a listener, copies the bundled key store
 * asset to a temp file, and asks the service to start the server with that file. unbind stops the
 * server and releases the connection. The class also keeps lesson details from setLessonInfo and
 * reports them, together with device and MIDI state, in buildStatusJson.
 */
package com.pelnonor.sing.webserver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.soltevo.midicore.Constants;
import com.soltevo.midicore.MidiDevice;
import com.pelnonor.sing.ILocalService;
import com.pelnonor.sing.IServiceListener;
import com.pelnonor.sing.utils.DeviceUtils;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalServiceManager {
    private static final String logTag = "LocalServiceManager";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static LocalServiceManager instance;
    private ILocalService service;
    /**
     * Set to true only in initService, once the connection exists, and cleared on disconnect,
     * unbind or a start failure.
     */
    private boolean bound = false;
    private ServiceConnection connection;
    /**
     * A weak reference, so the manager does not keep the Activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private LocalServiceCallback callback;
    private String lessonId;
    private String scoreId;
    private String scoreModeName;
    private String fullUrl;
    private String packType;
    private String packCrc;

    private LocalServiceManager() {}

    public interface LocalServiceCallback {
        void onSuccess();
        void onError(String error);
    }

    public static LocalServiceManager getInstance() {
        if (instance == null) {
            instance = new LocalServiceManager();
        }
        return instance;
    }

    public void unbind(){
        Log.d(logTag, "Local server: unbindService");
        try{
            if (service != null) {
                // Stops the server through the binder before unbinding, so it does not keep
                // serving after the caller leaves.
                service.stop();
                service = null;
            }
            // The service is unbound only while the Activity is still alive and connected; in
            // every case the local fields are then reset.
            if (activityRef != null && activityRef.get() != null && connection != null && bound) {
                activityRef.get().unbindService(connection);
            }
            connection = null;
            activityRef = null;
            bound = false;
        } catch (Exception e) {
            LogUtils.log(logTag, e.getMessage());
        }
    }

    public void setCallback(LocalServiceCallback callback){
        this.callback = callback;
    }

    public void bindService(final Activity activity, int port) {
        // Because bound turns true only in initService, this guard applies only after a connection
        // has been made.
        if (bound) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        connection = new ServiceConnection() {

            @Override public void onServiceConnected(ComponentName name, IBinder iBinder) {
                LogUtils.log(logTag, "Local server: onServiceConnected");
                initService(activity, iBinder);
            }

            @Override public void onServiceDisconnected(ComponentName name) {
                LogUtils.log(logTag, "Local server: onServiceDisconnected");
                // Only the flag is cleared; the service field keeps the old proxy until unbind
                // runs.
                bound = false;
            }
        };
        Intent intent = new Intent(activity, LocalRemoteService.class);
        // onBind reads these two extras: the token is passed to AppCfg, and the port is used by
        // startWebServer.
        intent.putExtra("utoken", AppCfg.getUToken());
        intent.putExtra("localServerPort", port);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void initService(Context context, IBinder binder){
        try{
            bound = true;
            service = ILocalService.Stub.asInterface(binder);
            // The listener is registered before startWebServer, so the start result reaches the
            // callback.
            service.registerListener(new IServiceListener.Stub() {
                @Override public void onError(int errno, String errMessage) throws RemoteException {
                    LogUtils.log(logTag, "LocalService error: " + errno + " msg:" + errMessage);
                    if (callback != null) {
                        callback.onError(errMessage);
                    }
                }

                @Override public void onSuccess() throws RemoteException {
                    LogUtils.log(logTag, "LocalService onSuccess: ");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });

            // The asset is copied to a file because createSslContext loads the key store from a
            // file path; each connection creates a new, uniquely named temp file.
            InputStream in = context.getResources().getAssets().open("cmkey");
            File cacheKeyFile = File.createTempFile("cache.key", "");
            OutputStream out = new FileOutputStream(cacheKeyFile);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Log.d(logTag, "cache key path: " + cacheKeyFile.getAbsolutePath());
            service.startWebServer(LocalWebsite.getWebServerRoot(), cacheKeyFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing bound lets a later bindService call try again after a failed start.
            bound = false;
            // The failure reaches the callback too, so the caller can close its progress dialog.
            if (callback != null) {
                // The error message may be null for exceptions that carry no message.
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * keyInfo: JSON object with fields key and em
     */
    public boolean updateCipherInfo(@Nullable String keyInfo) throws RemoteException {
        // Returns false before the connection is set up, the same as for an unusable key.
        if (service != null) {
            Log.d(logTag, "updateCipherInfo");
            return service.updateCipherInfo(keyInfo);
        } else {
            Log.d(logTag, "updateCipherInfo: init not finish");
            return false;
        }
    }

    public void setLessonInfo(JSONObject lessonInfo, String fullUrl) {
        // Ids are read as ints and stored as strings, so a field that is absent comes out as
        // whatever safeReadInt returns, turned into text.
        int lessonId = JSONObjectUtil.safeReadInt(lessonInfo, "lessonId");
        int scoreId = JSONObjectUtil.safeReadInt(lessonInfo, "scoreId");
        this.lessonId = String.valueOf(lessonId);
        this.scoreId = String.valueOf(scoreId);
        scoreModeName = JSONObjectUtil.safeReadString(lessonInfo, "scoreModeName");
        this.fullUrl = fullUrl;
        packType = JSONObjectUtil.safeReadString(lessonInfo, "enginePackType");
        packCrc = JSONObjectUtil.safeReadString(lessonInfo, "enginePackCrc");
    }

    public JSONObject buildStatusJson(){
        // lianqin is 1 only when the connect state is CONNECTED.
        int midiState = MidiDevice.getInstance().getConnectState() == Constants.ConnectState.CONNECTED ? 1 : 0;
        int recType = MidiDevice.getInstance().getDeviceType();
        long timestamp = System.currentTimeMillis();
        long usedMem = DeviceUtils.getUsedMem();
        long freeMem = DeviceUtils.getAvailMem();
        long totalMem = DeviceUtils.getTotalMem();
        float cpu = DeviceUtils.getCPUUsage();
        
        // With org.json, putting a null value removes the key, so fields that setLessonInfo never
        // filled are left out of the result.
        JSONObject info = new JSONObject();
        try {
            info.put("lesson_id", lessonId);
            info.put("song_id", scoreId);
            info.put("mode", scoreModeName);
            info.put("lianqin", midiState);
            info.put("recognition_type", recType);
            info.put("fullurl", fullUrl);
            info.put("used_memory", usedMem);
            info.put("free_memory", freeMem);
            info.put("total_memory", totalMem);
            info.put("cpu_percent", cpu);
            info.put("local_timestamp", timestamp);
            info.put("version", packType);
            info.put("crc", packCrc);
        } catch (JSONException e) {
        }

        return info;
    }
}
