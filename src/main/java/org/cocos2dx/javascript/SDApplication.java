/*
 * Sets up process-wide services when the application starts. onCreate first registers a lifecycle
 * callback object and passes it and the application to AppCfg, then calls super.onCreate. It then
 * recreates an empty marker file, creates the Sonic engine, makes the web-server folder, starts
 * logging and a downloader backed by a five-thread scheduled pool, and sets up language, tracking
 * and the WebView compat step. The process name comes from a reflective call, and isMainProcess
 * compares it to the package name.
 */
package org.cocos2dx.javascript;

import androidx.multidex.MultiDexApplication;

import app.ApplicationLifeCycle;

import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.pelnonor.sing.netfile.download.DownloadConfiguration;
import com.pelnonor.sing.netfile.download.DownloadManager;
import com.pelnonor.sing.sonic.SonicRuntimeImpl;
import com.pelnonor.sing.utils.Abi64WebViewCompat;
import com.pelnonor.sing.utils.FileUtils;
import com.pelnonor.sing.utils.LangUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.TrackUtils;
import com.yanzhenjie.andserver.util.IOUtils;

import io.flutter.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class SDApplication extends MultiDexApplication {
      
    private static final String TAG="SDApplication";
    private ApplicationLifeCycle applicationLifeCycle;
    private static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";
    private ScheduledExecutorService executorService = null;

    /**
     * Calls the hidden static ActivityThread.currentProcessName by reflection; any failure, or a
     * non-String result, leaves the empty string.
     */
    private String getCurrentProcessName() {
        String processName = "";
        try {
            Class clazz=Class.forName("android.app.ActivityThread",false,getClassLoader());
            Method method=clazz.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object object = method.invoke(null);
            if (object instanceof String) {
                processName = (String) object;
            }
        }catch (Throwable e){
        }
        Log.d(TAG, "getCurrentProcessName: "+processName);
        return processName;
    }

    /**
     * 初始化下载模块
     */
    private void initDownloader(){
        LogUtils.log(TAG,"use sing download service");
        // The pool is made only when the field is unset, so a second call reuses it instead of
        // starting five more threads.
        if (executorService == null) {
           // Daemon threads do not keep the process alive, and the naming pattern numbers each
           // thread.
           ThreadFactory threadFactory = new BasicThreadFactory.Builder()
                    .namingPattern("sing-res-pool-%d")
                    .daemon(true)
                    .build();
           
            // The core size of 5 equals the max download count set below.
            executorService = new ScheduledThreadPoolExecutor(5, threadFactory);
        }
       
        // Runs after onCreate has passed this application to AppCfg.
        DownloadConfiguration downloadConfiguration = new DownloadConfiguration.Builder(AppCfg.getAppContext())
                .setExecutorService(executorService)
                .setMaxDownloadCount(5)
                .setRetryCount(2)
                .build();
        DownloadManager.getInstance().init(downloadConfiguration);
    }
    
    //初始化sonic
    private void initSonicEngine() {
        // The engine is created only when no instance can yet be obtained, so a repeat call leaves
        // the existing one.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(this),new SonicConfig.Builder().build());
        }
    }

    /**
     * 重新创建Superpowered.txt文件
     */
    private void initSuperPowerFile(){
        // Lives in the parent of the files directory and is deleted and recreated, so each start
        // leaves an empty file; a failure to create it is only printed.
        String path = getFilesDir().getParent() + "/Superpowered.txt";
        Log.w(TAG, "initSuperPowerFile: " + path);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否在主进程
     */
    public boolean isMainProcess(){
        boolean result = false;
        // A failed name lookup yields the empty string, which never equals the package name, so
        // the result is then false.
        if (getCurrentProcessName().equals(getPackageName())) {
            result = true;
        }
        Log.d(TAG, "isMainProcess: "+result);
        return  result;
    }

    @Override
    public void onCreate() {
        // AppCfg receives the application and lifecycle object before any later call reads
        // AppCfg.getAppContext().
        AppCfg.setApplication(this);
        Log.d(TAG, "Track->AppInit");
        applicationLifeCycle = new ApplicationLifeCycle(getBaseContext());

        registerActivityLifecycleCallbacks(applicationLifeCycle);
        AppCfg.setAppLifeCycle(applicationLifeCycle);
        super.onCreate();
        initSuperPowerFile();
        initSonicEngine();

        // 创建web服务目录
        IOUtils.createFolder(FileUtils.getWebServerDir(AppCfg.getAppContext()));
        // The result is discarded and only logged, so every step in onCreate runs in every
        // process.
        isMainProcess();
        LogUtils.init();
        initDownloader();
        LangUtil.updateConfiguration(this);
        
        
        // Environment and name are the fixed values 1 and "master".
        TrackUtils.init(this,getEnv(), getEvnName());
        Log.d(TAG, "Track->AppInit Track");
        Abi64WebViewCompat.obliterate(this);
    }

    private  int getEnv() {
        return 1;
    }

    private String getEvnName() {
        return "master";
    }
}
