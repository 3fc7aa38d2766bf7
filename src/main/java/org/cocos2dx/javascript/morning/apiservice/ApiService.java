/*
 * Retrofit interface with two GET endpoints, each returning a single BaseModel wrapping an
 * OssConfigModel; the first sends three query values.
 */
package org.cocos2dx.javascript.morning.apiservice;

import io.reactivex.Single;

import com.pelnonor.sing.mvp.model.BaseModel;
import org.cocos2dx.javascript.morning.apiservice.model.OssConfigModel;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("common/ai_eval/storage")
    Single<BaseModel<OssConfigModel>> getEvalOssConfig(@Query("device_type") String deviceType, @Query("file_type") String fileType, @Query("score_id") String scoreId);

    /**
     * The type=audio query is fixed in the path string.
     */
    @GET("common/sts_token?type=audio")
    Single<BaseModel<OssConfigModel>> getOssConfig();
}
