/*
 * Moves a recorded AAC file out of the app and reports outcomes to the view. uploadAac first
 * checks the file. If the config holds complete credentials, bucket, path, endpoint and base URL,
 * it uploads the file to OSS and leaves completion to UploadCallback; otherwise it sends the file
 * to the page as base64 through sendMsgToJs. evaluate posts the file to the evaluation server
 * through EvalRepository, picking the divided or the simple request from config.isDivide().
 * sendLog fetches storage settings and hands them to LogUtils.uploadLog. Each subscription goes
 * through addDisposable, and each view call is guarded by a null check.
 */
package com.pelnonor.sing.mvp.upload;

import android.text.TextUtils;
import android.util.Log;

import com.soltevo.webmidi.score.core.RawJson;
import com.pelnonor.sing.base.RxSchedulers;
import com.pelnonor.sing.mvp.BasePresenter;
import com.pelnonor.sing.mvp.model.BaseModel;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.OssConfigModel;
import com.pelnonor.sing.mvp.model.PingceConfig;
import com.pelnonor.sing.mvp.service.EvalRepository;
import com.pelnonor.sing.utils.FileUtils;
import com.pelnonor.sing.utils.LogUtils;
import com.pelnonor.sing.utils.UploadFileManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MusicScorePresenter extends BasePresenter<MusicScoreContract.View> implements MusicScoreContract.Presenter {

    private static final String TAG = "MusicScorePresenter";

    /**
     * Created once in the constructor and shared by evaluate and sendLog.
     */
    private EvalRepository repository;

    public MusicScorePresenter() {
        repository = new EvalRepository();
    }

    /**
     * Builds names of the form android_<yyyyMMddHHmmss>_<six random digits>.aac, with the time
     * always formatted in GMT+08:00 whatever the device zone is. Two calls in the same second
     * collide with odds of 1 in 10^6.
     */
    private String createFileName() {
        final String localeName = "yyyyMMddHHmmss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(localeName);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date curDate = new Date(System.currentTimeMillis());
        Random random = new Random();
        final String numbers = "0123456789";
        StringBuffer code = new StringBuffer();
        for (int i = 0; i < 6; ++i) {
            code.append(numbers.charAt(random.nextInt(numbers.length())));
        }
        return String.format("android_%s_%s.aac", dateFormat.format(curDate), code.toString());
    }

    @Override
    public void evaluate(String baseUrl, int scoreId, String filename, PingceConfig config) {
        File file = new File(filename);
        // A missing path, a directory or a zero-length file ends here with uploadFail, before any
        // request is built.
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            if (getView() != null) {
                getView().uploadFail("声音文件错误，请重试!");
            }
            return;
        }
        Map<String, RequestBody> requestBodyMap = new LinkedHashMap<>();
        RequestBody music = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // the part name carries the file name into the Content-Disposition header
        requestBodyMap.put("file\"; filename=\"" + file.getName(), music);
        Single<BaseModel<EvalSubModel>> requestModel;
        // Only a value of exactly 1 sends hand, A and B through submitEvaluation; any other value
        // uses the simple request without A and B.
        if (config.isDivide() == 1) {
            requestModel = repository.submitEvaluation(baseUrl, scoreId, config.getHand(), config.getA(), config.getB(), config.getVersion(), config.getPlatform(), config.getLessonId(), requestBodyMap);
        } else {
            requestModel = repository.submitSimpleEvaluation(baseUrl, scoreId, config.getHand(), config.getVersion(), config.getPlatform(), config.getLessonId(), requestBodyMap);
        }
        // Checks run in order: the response's fail flag, then missing data or score, and only then
        // success.
        addDisposable(requestModel.subscribe(result -> {
            if (result.isFail()) {
                if (getView() != null) {
                    int errCode = result.getErrorCode();
                    // Code 2007 gets its own message; any other code is appended to the generic
                    // one, so code 500 ends in "[W:500]".
                    String info = (errCode == 2007) ?
                            "录制时间过短,请重新弹奏" :
                            "识别信息不足,请重试[W:" + errCode + "]";
                    getView().uploadFail(info);
                }
                return;
            }
            // A response that reports no failure but lacks data or a score is still treated as
            // failed.
            if (result.getData() == null || result.getData().getScore() == null) {
                if (getView() != null) {
                    getView().uploadFail("数据错误，请重试!");
                }
                return;
            }
            if (getView() != null) {
                getView().uploadSuccess(result.getData().getScore());
            }
        }, throwable -> {
            // Transport or parsing errors are logged only while a view is attached, because the
            // log call sits inside the check.
            if (getView() != null) {
                Log.d(TAG, "evaluate fail: " + throwable.getMessage());
                getView().uploadFail("网络请求错误，请重试!");
            }
        }));
    }

    private void injectFile(File file) {
        // Starting from Single.just(true) means the flatMap always takes the sendFileToJs branch.
        // Any error in the chain reaches injectFail with 1001.
        addDisposable(Single.just(true).flatMap(b -> {
            if (b) {
                return sendFileToJs(file);
            }
            return Single.just(false);
        }).compose(RxSchedulers.switchThread()).subscribe(b -> {
            if (getView() != null) {
                getView().injectSuccess();
            }
        }, throwable -> {
            if (getView() != null) {
                Log.d(TAG, "inject fail: " + throwable.getMessage());
                getView().injectFail(1001, "网络请求错误，请重试!");
            }
        }));
    }

    /**
     * The upload settings come from logServerUrl; logReportUrl, uuid and token go on to the upload.
     */
    @Override
    public void sendLog(String logServerUrl, String logReportUrl, String uuid, String token) {
        // observeOn(Schedulers.io()) runs the success handler, and so LogUtils.uploadLog, on an IO
        // thread. A response with null data ends quietly, and a failed fetch is only logged, so
        // the view is never told either way.
        addDisposable(repository.fetchOssConfig(logServerUrl)
                .observeOn(Schedulers.io())
                .subscribe(ossConfigModel -> {
                    if (ossConfigModel.getData() == null) return;
                    OssConfigModel config = ossConfigModel.getData();
                    LogUtils.uploadLog(
                            config.getCredentials().getSecret(),
                            config.getCredentials().getAccessKeyId(),
                            config.getCredentials().getExpiration(),
                            config.getCredentials().getSecurityToken(),
                            config.getBucket(),
                            config.getPath(),
                            config.getEndPoint(),
                            "",
                            "",
                            uuid,
                            token,
                            logReportUrl,
                            false,
                            true,
                            "");
                }, throwable -> {
                    Log.d(TAG, "get log config fail: " + throwable.getMessage());
                }));
    }

    @Override
    public void uploadAac(PingceConfig pingceReqModel, String filename) {
        LogUtils.log(TAG, "upload aac: " + filename);
        File file = new File(filename);
        // An unusable local file is reported with 1000, while transfer failures elsewhere use
        // 1001.
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            if (getView() != null) {
                getView().injectFail(1000, "声音文件为空，请重试!");
            }
            return;
        }
        // without complete OSS settings the file goes to the page as base64
        if (pingceReqModel.getCredentials() == null ||
                TextUtils.isEmpty(pingceReqModel.getCredentials().getSecret()) ||
                TextUtils.isEmpty(pingceReqModel.getCredentials().getAccessKeyId()) ||
                TextUtils.isEmpty(pingceReqModel.getCredentials().getExpiration()) ||
                TextUtils.isEmpty(pingceReqModel.getCredentials().getSecurityToken()) ||
                TextUtils.isEmpty(pingceReqModel.getBucket()) ||
                TextUtils.isEmpty(pingceReqModel.getPath()) ||
                TextUtils.isEmpty(pingceReqModel.getEndPoint()) ||
                TextUtils.isEmpty(pingceReqModel.getBaseUrl())) {
            injectFile(file);
            return;
        }
        // A null or empty filename becomes "", which tells uploadToOss to generate a name.
        uploadToOss(pingceReqModel.getBaseUrl(),
                pingceReqModel.getCredentials().getSecret(),
                pingceReqModel.getCredentials().getAccessKeyId(),
                pingceReqModel.getCredentials().getExpiration(),
                pingceReqModel.getCredentials().getSecurityToken(),
                pingceReqModel.getBucket(),
                pingceReqModel.getPath(),
                pingceReqModel.getEndPoint(),
                TextUtils.isEmpty(pingceReqModel.getFilename()) ? "" : pingceReqModel.getFilename(),
                file);
    }

    private void uploadToOss(String baseUrl, String secret, String accessId, String expires, String securityToken, String bucket, String path, String endpoint, String filename, File file) {
        // The path is joined without a separator. With path "dir/" and filename "take", the key is
        // "dir/take.aac"; with an empty filename it is "dir/android_<time>_<digits>.aac".
        final String objectKey = filename.isEmpty() ? (path + createFileName()) : (path + filename + ".aac");
        // The boolean is unused and serves only to move the upload call onto an IO thread. Errors
        // thrown while starting the upload reach the handler below, while the upload's own result
        // arrives in UploadCallback.
        addDisposable(Single.just(true).observeOn(Schedulers.io()).subscribe(enable -> {
            UploadFileManager.uploadFileToOSS(secret,
                    accessId,
                    expires,
                    securityToken,
                    bucket,
                    objectKey,
                    endpoint,
                    file.getAbsolutePath(),
                    new UploadCallback(MusicScorePresenter.this, baseUrl, objectKey));
        }, throwable -> {
            LogUtils.log(TAG, "upload fail: " + throwable.getMessage());
            if (getView() != null) {
                getView().injectFail(1001, "网络请求失败，请重试!");
            }
        }));
    }

    /**
     * Builds the JSON by plain concatenation with error 0. It uses the same event name as the OSS
     * success path, so the page gets either content or audio_url under one event. An empty
     * encoding returns false without messaging the page.
     */
    private Single<Boolean> sendFileToJs(File file) {
        String base64 = FileUtils.fileToBase64(file);
        if (TextUtils.isEmpty(base64)) {
            return Single.just(false);
        }
        String json = "{" +
                "\"error\":" + "0," +
                "\"content\":" + "\"" + base64 + "\"" +
                "}";
        if (getView() != null) {
            getView().sendMsgToJs("evtAppPingceFileContent", new RawJson(json), false);
        }
        return Single.just(true);
    }
}
