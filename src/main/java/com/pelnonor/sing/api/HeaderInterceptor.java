/*
 * Adds the user token and a fixed service id header to each outgoing request, then passes it down
 * the OkHttp chain. Failures are logged together with the request URL.
 */
package com.pelnonor.sing.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.javascript.AppCfg;

public class HeaderInterceptor implements Interceptor {

    private static final String TAG = "HeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        //验证token
        Request newRequest = request.newBuilder().addHeader("TOKEN", AppCfg.getUToken()).addHeader("SERVICEID", "3").build();
        //打印log
        try{
            // Anything thrown here is logged and surfaced as an IOException, the only checked
            // exception intercept declares. IOExceptions are rethrown unchanged, and anything else
            // is wrapped as the cause.
            return chain.proceed(newRequest);
        }catch (Throwable throwable){
            // Permission failures get an extra log line before the general one.
            if (throwable instanceof SecurityException || ApiEngine.PERMISSION_DENIED_MESSAGE.equals(throwable.getMessage())){
                Log.d(TAG, "okhttp intercept error->" + throwable.getMessage());
            }
            Log.d(TAG, "error: " + throwable.getMessage() + " url: " + request.url());
            if (throwable instanceof IOException){
                throw throwable;
            }
            throw new IOException(throwable);
        }
    }

}
