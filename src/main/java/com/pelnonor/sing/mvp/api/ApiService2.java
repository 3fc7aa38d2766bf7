package com.pelnonor.sing.mvp.api;

import com.pelnonor.sing.mvp.model.BaseModel;
import com.pelnonor.sing.mvp.model.EvalSubModel;
import com.pelnonor.sing.mvp.model.OssConfigModel;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.v.f_2;
import retrofit2.v.l;
import retrofit2.v.o;
import retrofit2.v.q;
import retrofit2.v.r;

public interface ApiService2 {

    /**
     * Request carries no parameters; the log type is fixed in the query string.
     */
    @f_2("/student_app/app/get_signature?type=app_log")
    Single<BaseModel<OssConfigModel>> getSignature();

    /**
     * Multipart request; A and B are sent only on this variant, otherwise it matches evaluate on
     * the same endpoint.
     */
    @l
    @o("api/1.0/eval/evaluate_snd2")
    Single<BaseModel<EvalSubModel>> evaluateDivided(
            @q("score_id") int scoreId,
            @q("hand") int hand,
            @q("A") int a,
            @q("B") int b,
            @q("version") String version,
            @q("platform") String platform,
            @q("lesson_id") int lessonId,
            @r Map<String, RequestBody> files);

    /**
     * Same endpoint as evaluateDivided but without the A and B parts.
     */
    @l
    @o("api/1.0/eval/evaluate_snd2")
    Single<BaseModel<EvalSubModel>> evaluate(
            @q("score_id") int scoreId,
            @q("hand") int hand,
            @q("version") String version,
            @q("platform") String platform,
            @q("lesson_id") int lessonId,
            @r Map<String, RequestBody> files);

}
