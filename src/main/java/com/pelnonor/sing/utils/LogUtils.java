/*
 * Runs the app's file logging through MidiloggerLibrary and uploads the logs. init creates the log
 * directory, stores its path in logPath and starts the logger; log writes to both the library and
 * logcat. The upload methods parse a JSON descriptor holding bucket, endpoint, path and temporary
 * credentials, zip the non-empty log files, and send the zip to OSS on a new thread. On success
 * they delete the zip, may clear the local logs, and report the remote path. Uploads and log
 * clearing do nothing until init has set logPath.
 */
package com.pelnonor.sing.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelnonor.midilogger.MidiloggerLibrary;
import com.pelnonor.sing.netfile.HttpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppCfg;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {

    private static final String TAG = "LogUtils";
    /**
     * Null until init runs; uploadLog and clearLogDir return early while it is empty.
     */
    private static String logPath;

    /**
     * Must run before any upload. mkdir creates only the last directory level, so the parent
     * directory must already exist.
     */
    public static void init() {
        File logFile = FileUtils.getLogDir(AppCfg.getAppContext());
        if (!logFile.exists()) {
            logFile.mkdir();
        }
        logPath = logFile.getAbsolutePath();
        Log.d(TAG, "Log path: " + logPath);
        // The first callback does nothing; the second passes the string at the callback's pointer
        // to log under this class's tag.
        MidiloggerLibrary.init(logFile.getAbsolutePath(), pointer -> {
        }, pointer -> {
            log(TAG, pointer.getString(0));
        });
        MidiloggerLibrary.start();
    }

    /**
     * An empty tag or message skips the library but still reaches logcat; the args are passed only
     * to the library.
     */
    public static void log(String tag, String message, Object... args) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
            MidiloggerLibrary.log(tag, message, args);
        }
        Log.d(tag, message);
    }

    /**
     * Every key read here is required: "bucket", "end_point", "path", "log_uuid", "log_token",
     * "log_report_url" and the four entries under "credentials". If any is missing, a
     * JSONException is printed and nothing is uploaded. The zip name is generated, no extra file
     * is added, and local logs are cleared after a successful non-crash upload.
     */
    public static void uploadLogFile(final String logInfo, boolean isCrash) {
        try {
            JSONObject jsonObject = new JSONObject(logInfo);
            String bucketName = jsonObject.getString("bucket");
            String endpoint = jsonObject.getString("end_point");
            String objectKey = jsonObject.getString("path");
            JSONObject credentiaObject = jsonObject.getJSONObject("credentials");
            String AccessKeySecret = credentiaObject.getString("AccessKeySecret");
            String AccessKeyId = credentiaObject.getString("AccessKeyId");
            String Expires = credentiaObject.getString("Expiration");
            String SecurityToken = credentiaObject.getString("SecurityToken");
            uploadLog(AccessKeySecret, AccessKeyId, Expires,
                    SecurityToken, bucketName, objectKey, endpoint, "",
                    "",
                    jsonObject.getString("log_uuid"),
                    jsonObject.getString("log_token"),
                    jsonObject.getString("log_report_url"),
                    isCrash,
                    true, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same descriptor as the shorter form, but rid becomes the zip name when non-empty, path names
     * one extra file to include, and isRemove decides whether local logs are cleared.
     */
    public static void uploadLogFile(final String logInfo, boolean isCrash, String path, String rid, Boolean isRemove, String recordIdentify) {
        try {
            JSONObject jsonObject = new JSONObject(logInfo);
            String bucketName = jsonObject.getString("bucket");
            String endpoint = jsonObject.getString("end_point");
            String objectKey = jsonObject.getString("path");
            JSONObject credentiaObject = jsonObject.getJSONObject("credentials");
            String AccessKeySecret = credentiaObject.getString("AccessKeySecret");
            String AccessKeyId = credentiaObject.getString("AccessKeyId");
            String Expires = credentiaObject.getString("Expiration");
            String SecurityToken = credentiaObject.getString("SecurityToken");
            uploadLog(AccessKeySecret, AccessKeyId, Expires,
                    SecurityToken, bucketName, objectKey, endpoint, rid,
                    path,
                    jsonObject.getString("log_uuid"),
                    jsonObject.getString("log_token"),
                    jsonObject.getString("log_report_url"),
                    isCrash,
                    isRemove, recordIdentify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void uploadLog(String accessKeySecret, String accessKeyId,
                                 String expires, final String securityToken,
                                 final String bucketName, final String objectKey,
                                 String endpoint, String fileName, String filePath,
                                 final String uuid,
                                 final String token, final String logReportUrl,
                                 final boolean isCrash, final Boolean isRemoveFile, String recordIdentify) {
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        // A non-empty value is appended to generated names with an underscore, so "abc" gives a
        // name ending in "_abc.zip".
        if (!TextUtils.isEmpty(recordIdentify)) {
            recordIdentify = "_" + recordIdentify;
        } else {
            recordIdentify = "";
        }
        // Logging is stopped before the files are read and zipped; it starts again in clearLogDir
        // when the local logs are removed, and otherwise at each return below and when the upload
        // ends.
        MidiloggerLibrary.stop();
        final File folder = new File(logPath);
        if (!folder.exists()) {
            MidiloggerLibrary.start();
            return;
        }

        // Generated names look like "Android_<yyyyMMdd_HHmmss><suffix>.zip". Crash uploads also
        // add the trimmed device model, the OS version, the fixed "1.0.0" version text and the
        // Android ID.
        if (TextUtils.isEmpty(fileName)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = new Date(System.currentTimeMillis());
            String currentTime = format.format(date);
            if (isCrash) {
                fileName = "Android_" + currentTime + "_" + DeviceUtils.getDeviceModel().trim() + "_os_" + DeviceUtils.getOSVersion() + "_version_1.0.0_" + DeviceUtils.getAndroidId() + recordIdentify + ".zip";
            } else {
                fileName = "Android_" + currentTime + recordIdentify + ".zip";
            }
        }
        Log.d(TAG, "fileName: " + fileName);

        List<File> files = new ArrayList<>();
        File[] sourceFiles = folder.listFiles();
        if (sourceFiles == null || sourceFiles.length == 0) {
            MidiloggerLibrary.start();
            return;
        }
        for (File file : sourceFiles) {
            Log.d(TAG, "Upload files: " + file.getAbsolutePath() + " length: " + file.length());
            // Empty files are skipped. Only ".log" and ".xcrash" names are collected, so an
            // earlier ".zip" left in the folder is not packed again.
            if (file.length() == 0) { continue;}
            if (file.getName().endsWith(".log") || file.getName().endsWith(".xcrash") || file.getName().endsWith(".clean.xcrash")) {
                files.add(file);
            }
        }
        // The extra file is added without the length or suffix checks applied to the folder's
        // files.
        if (!TextUtils.isEmpty(filePath)) {
            files.add(new File(filePath));
        }

        // 在日志目录创建一个临时zip文件，上传后删除
        final String filedestPath = folder + "/" + fileName;
        final String tempFileName = fileName;
        if (!FileUtils.zip(filedestPath, files.toArray(new File[0]))) {
            MidiloggerLibrary.start();
            return;
        }
        // Matches the object key passed to the upload, so logs and the report name the same remote
        // path.
        final String remotePath = objectKey + "/" + fileName;
        new Thread(() -> UploadFileManager.uploadFileToOSS(accessKeySecret,
                accessKeyId,
                expires,
                securityToken,
                bucketName,
                objectKey + "/" + tempFileName,
                endpoint,
                filedestPath,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        log(TAG, "upload zipfile success:" + remotePath + " isRemoveFile " + isRemoveFile + " filePath: " + filedestPath);
                        deleteZip(filedestPath);
                        // Crash uploads never clear local logs. Other uploads clear them when
                        // isRemoveFile is null or true, and clearLocalLogs restarts the logger;
                        // otherwise the logger is restarted here.
                        if (!isCrash && (isRemoveFile == null || isRemoveFile)) {
                            log(TAG, "remove local file " + remotePath);
                            clearLocalLogs();
                        } else {
                            MidiloggerLibrary.start();
                        }
                        if (isCrash) {
                            // Resets the persisted "isCrash" flag only after a crash upload has
                            // succeeded.
                            SharedPreferenceUtils.put(AppCfg.getAppContext(), "isCrash", false);
                        }
                        // Tells the log server where the upload went, when it gave a report URL.
                        if (!TextUtils.isEmpty(logReportUrl)) {
                            reportUploadLogResult(remotePath, uuid, token, logReportUrl);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                        log(TAG, "upload log zipfile fail:" + remotePath + " isRemoveFile " + isRemoveFile + " filePath: " + filedestPath);
                        // Only the zip is removed on failure; the source log files stay for a
                        // later attempt.
                        deleteZip(filedestPath);
                        MidiloggerLibrary.start();
                    }
                })).start();
    }

    /**
     * Deletion failures are ignored; exceptions are only printed.
     */
    public static void deleteZip(String filedestPath) {
        try {
            File file = new File(filedestPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops logging without a matching restart; logging resumes only when start is called again,
     * for example by init or an upload path.
     */
    public static void stop() {
        MidiloggerLibrary.stop();
    }

    static void clearLocalLogs() {
        clearLogDir();
    }

    /**
     * The token goes in the first map and the uuid and remote path in the second, as
     * HttpUtil.postFormDataAsync takes them. Both callbacks are null, so the outcome of the report
     * is never observed.
     */
    public static void reportUploadLogResult(String remoteUrl,
                                             String uuid,
                                             String token,
                                             String logReportUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        Map<String, String> params_body = new HashMap<>();
        params_body.put("uuid", uuid);
        params_body.put("url", remoteUrl);
        HttpUtil.postFormDataAsync(logReportUrl, params, params_body, null, null);
    }

    /**
     * Deletes only the direct entries of the log folder, then restarts the logger; when logPath is
     * empty it returns before restarting.
     */
    private static void clearLogDir() {
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        File file = new File(logPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
        MidiloggerLibrary.start();
    }
}
