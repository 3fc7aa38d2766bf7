/*
 * Builds evaluation service calls for a base URL given by the caller and returns each one as a
 * Single composed with RxSchedulers.switchThread(). Both submit methods create the service with a
 * timeout value of 180. fetchOssConfig uses createService without one.
 */
package com.pelnonor.sing.mvp.service;

import com.pelnonor.sing.api.ApiEngine;
import com.pelnonor.sing.base.RxSchedulers;
import com.pelnonor.sing.mvp.api.EvalApiService;
import com.pelnonor.sing.mvp.model.BaseModel;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.OssConfigModel;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

public class EvalRepository {
    /**
     * The divided form also sends the A and B ticks to evaluateDivided. submitSimpleEvaluation
     * calls evaluate without them, and both pass the RequestBody map through unchanged.
     */
    public Single<BaseModel<EvalSubModel>> submitEvaluation(String baseUrl, int scoreId, int hand, int a, int b, String version, String platform, int lessonId, Map<String, RequestBody> params) {
        return ApiEngine.getInstance().createServiceWithTimeout(EvalApiService.class, baseUrl, 180L).evaluateDivided(scoreId, hand, a, b, version, platform, lessonId, params).compose(RxSchedulers.switchThread());
    }

    public Single<BaseModel<EvalSubModel>> submitSimpleEvaluation(String baseUrl, int scoreId, int hand, String version, String platform, int lessonId, Map<String, RequestBody> params) {
        return ApiEngine.getInstance().createServiceWithTimeout(EvalApiService.class, baseUrl, 180L).evaluate(scoreId, hand, version, platform, lessonId, params).compose(RxSchedulers.switchThread());
    }

    public Single<BaseModel<OssConfigModel>> fetchOssConfig(String baseUrl) {
        return ApiEngine.getInstance().createService(EvalApiService.class, baseUrl).getSignature().compose(RxSchedulers.switchThread());
    }
}
