package com.pelnonor.sing.mvp.service;

import com.pelnonor.sing.api.ApiEngine;
import com.pelnonor.sing.base.RxSchedulers;
import com.pelnonor.sing.mvp.api.ApiService2;
import com.pelnonor.sing.mvp.model.BaseModel;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.OssConfigModel;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Each call builds its service for the given base URL, and every result is switched through
 * RxSchedulers.switchThread before subscribers see it.
 */
public class EvalRepository {
    /**
     * Uses a 180 second timeout, since the request uploads the multipart params map for
     * evaluation.
     */
    public Single<BaseModel<EvalSubModel>> submitEvaluation(String baseUrl, int type, int type2, int hand, int isDivided, String platform, String version, int lessonId, Map<String, RequestBody> params) {
        return ApiEngine.getInstance().createServiceWithTimeout(ApiService2.class, baseUrl, 180L).evaluateDivided(type, type2, hand, isDivided, platform, version, lessonId, params).compose(RxSchedulers.switchThread());
    }

    public Single<BaseModel<EvalSubModel>> submitSimpleEvaluation(String baseUrl, int type, int type2, String platform, String version, int lessonId, Map<String, RequestBody> params) {
        return ApiEngine.getInstance().createServiceWithTimeout(ApiService2.class, baseUrl, 180L).evaluate(type, type2, platform, version, lessonId, params).compose(RxSchedulers.switchThread());
    }

    /**
     * Uses the default timeout, unlike the two evaluation calls.
     */
    public Single<BaseModel<OssConfigModel>> fetchOssConfig(String baseUrl) {
        return ApiEngine.getInstance().createService(ApiService2.class, baseUrl).getSignature().compose(RxSchedulers.switchThread());
    }
}
