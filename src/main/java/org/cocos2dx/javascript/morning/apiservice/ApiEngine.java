/*
 * Lazily created singleton that builds Retrofit services over OkHttp with Gson conversion and
 * RxJava2 call adapters. One OkHttp builder is cached and carries the timeouts, connection retry
 * and BaseParamsInterceptor. The default client is built from it when the instance is created.
 * Each createRetrofitService call builds a fresh Retrofit from the current base URL or a given
 * one.
 */
package org.cocos2dx.javascript.morning.apiservice;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 单例模式
 * 获取Retrofit实例的工具类
 */
public class ApiEngine {
    private static final String TAG = "ApiEngine";
    private String baseURL = "https://api.service.example";
    private Retrofit retrofit;
    /**
     * Cached by getBuilder; the timeout overload changes this same builder.
     */
    OkHttpClient.Builder builder;
    /**
     * Built during construction, so it keeps the 15 s connect and 30 s write and read timeouts.
     */
    private OkHttpClient client = getBuilder().build();


    private static ApiEngine apiEngine;

    private ApiEngine() {

    }

    private OkHttpClient.Builder getBuilder() {
        if (builder != null){
            return builder;
        }
        builder = new OkHttpClient.Builder();
        builder
                //设置超时时间
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)

                //错误重连
                .retryOnConnectionFailure(true)
                .addInterceptor(new BaseParamsInterceptor());
        return builder;
    }

    /**
     * The synchronized block re-checks the field so two racing first callers do not both
     * construct.
     */
    public static ApiEngine getInstance() {
        if (apiEngine == null) {
            synchronized (ApiEngine.class) {
                if (apiEngine == null) {
                    apiEngine = new ApiEngine();
                }
            }
        }
        return apiEngine;
    }

    //获取Retrofit对象
    public <T> T createRetrofitService(final Class<T> clazz) {

        Log.d(TAG, "baseUrl: "+baseURL);

        // Retrofit is rebuilt on every call from the current baseURL, so setBaseURL affects only
        // services created afterwards.
        retrofit = new Retrofit.Builder().baseUrl(baseURL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(clazz);
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    //获取Retrofit对象,自定义baseUrl和timeout
    public <T> T createRetrofitService(final Class<T> clazz, String baseUrl, long timeout) {
        // 为了不影响client的baseurl和全局的timeout设置
        OkHttpClient.Builder builder = getBuilder();
        // The timeout in seconds applies to connect, write and read alike; a value of 60 gives 60
        // s on all three for the client built below.
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(clazz);
    }
}
