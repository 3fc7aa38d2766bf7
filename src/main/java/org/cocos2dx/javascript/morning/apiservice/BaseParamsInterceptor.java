/*
 * OkHttp interceptor that adds TOKEN, auth and SERVICEID headers to each request and lets any
 * failure reach the caller only as an IOException.
 */
package org.cocos2dx.javascript.morning.apiservice;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.javascript.JSBridgeManager;

public class BaseParamsInterceptor implements Interceptor {
    private static final String PERMISSION_EXCEPTION = "Permission denied (missing INTERNET permission?)";
    private static final String TAG = "BaseParamsInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        try {
            // addHeader appends, so a header of the same name already on the request stays and a
            // second value is added.
            Request requestWithHeaders = originalRequest.newBuilder()
                    .addHeader("TOKEN", JSBridgeManager.getToken()) // 认证token
                    .addHeader("auth", "5")
                    .addHeader("SERVICEID", "3")
                    .build();

            return chain.proceed(requestWithHeaders);
        } catch (Throwable t) {
            // A SecurityException or the missing-permission message gets an extra log line before
            // the general one.
            if (t instanceof SecurityException || PERMISSION_EXCEPTION.equals(t.getMessage())) {
                Log.d(TAG, "okhttp intercept error->" + t.getMessage());
            }
            Log.d(TAG, "error: " + t.getMessage() + " url: " + originalRequest.url());

            // IOException is the only checked type intercept declares, so other throwables are
            // wrapped in one.
            if (t instanceof IOException) {
                throw t;
            } else {
                throw new IOException(t);
            }
        }
    }
}
