/*
 * Builds Retrofit service proxies for a given base URL on top of one process-wide OkHttp client.
 * getInstance lazily creates the single ApiEngine. Its constructor builds that client once from a
 * builder with connection retry, fixed timeouts, a header-adding interceptor and a disk cache
 * under the app cache directory. createService reuses the shared client, while
 * createServiceWithTimeout builds a new client that uses one timeout for connect, write and read.
 * Both parse bodies with Gson and return RxJava2 types.
 */
package com.pelnonor.sing.api;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.cocos2dx.javascript.AppCfg;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiEngine {
  public static final String PERMISSION_DENIED_MESSAGE =
    "Permission denied (missing INTERNET permission?)";

  /**
   * Volatile, so the double-checked locking in getInstance hands other threads a fully constructed
   * instance.
   */
  private static volatile ApiEngine instance = null;
  OkHttpClient.Builder clientBuilder;
  private Retrofit retrofit;
  private OkHttpClient httpClient;

  private ApiEngine() {
    clientBuilder = createClientBuilder();
    httpClient = clientBuilder.build();
  }

  public static ApiEngine getInstance() {
    if (instance == null) {
      synchronized (ApiEngine.class) {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an engine.
        if (instance == null) {
          instance = new ApiEngine();
        }
      }
    }
    return instance;
  }



  public OkHttpClient.Builder createClientBuilder() {
    // Once the constructor has stored a builder, later calls return that same builder instead of
    // creating a new one.
    if (clientBuilder != null) {
      return clientBuilder;
    }
    File cacheFile = new File(AppCfg.getAppContext().getCacheDir(), "OkHttpCache");
    // 1024 * 1024 * 100 = 104,857,600 bytes, that is 100 MiB of response cache.
    int cacheSize = 1024 * 1024 * 100;
    Cache cache = new Cache(cacheFile, cacheSize);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.retryOnConnectionFailure(true)
      .connectTimeout(15, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .retryOnConnectionFailure(true)
      .addInterceptor(new HeaderInterceptor())
      .cache(cache);
    return builder;
  }

  public <T> T createService(final Class<T> service, String baseUrl) {
    // Each call overwrites the retrofit field with a new instance bound to baseUrl and the shared
    // httpClient.
    retrofit = new Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(httpClient)
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build();
    return retrofit.create(service);
  }



  public <T> T createServiceWithTimeout(final Class<T> service, String baseUrl, long timeoutSeconds) {
    // With timeoutSeconds = 10, connect, write and read each get 10 seconds instead of 15, 30 and
    // 30.
    OkHttpClient.Builder builder = createClientBuilder()
      .connectTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
      .readTimeout(timeoutSeconds, TimeUnit.SECONDS);

    retrofit = new Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(builder.build())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build();
    return retrofit.create(service);
  }


}
