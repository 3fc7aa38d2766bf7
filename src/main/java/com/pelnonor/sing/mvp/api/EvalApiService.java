/*
 * Declares the Retrofit endpoints for evaluation and log upload, each returning an RxJava Single
 * of a BaseModel wrapper. getSignature fetches storage settings. evaluateDivided and evaluate post
 * a multipart form to the same evaluation path and differ only in whether parts A and B are sent.
 */
package com.pelnonor.sing.mvp.api;

import com.pelnonor.sing.mvp.model.BaseModel;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.OssConfigModel;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface EvalApiService {

    /**
     * The leading slash resolves this path from the host root rather than under the base URL's
     * path.
     */
    @GET("/student_app/app/get_signature?type=app_log")
    Single<BaseModel<OssConfigModel>> getSignature();

    @Multipart
    @POST("api/1.0/eval/evaluate_snd2")
    Single<BaseModel<EvalSubModel>> evaluateDivided(
            @Part("score_id") int scoreId,
            @Part("hand") int hand,
            @Part("A") int a,
            @Part("B") int b,
            @Part("version") String version,
            @Part("platform") String platform,
            @Part("lesson_id") int lessonId,
            @PartMap Map<String, RequestBody> files);

    @Multipart
    @POST("api/1.0/eval/evaluate_snd2")
    Single<BaseModel<EvalSubModel>> evaluate(
            @Part("score_id") int scoreId,
            @Part("hand") int hand,
            @Part("version") String version,
            @Part("platform") String platform,
            @Part("lesson_id") int lessonId,
            @PartMap Map<String, RequestBody> files);

}
