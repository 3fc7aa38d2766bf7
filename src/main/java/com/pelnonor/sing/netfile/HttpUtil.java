/*
 * Builds a POST with a form-encoded body and sends it on one shared OkHttp client. params go into
 * the URL's query string, body into the form and headers onto the request. The call is queued, so
 * the answer arrives through the callback on OkHttp's own threads.
 */
package com.pelnonor.sing.netfile;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous form posts over OkHttp.
 */
public class HttpUtil {
    /**
     * One client serves every post, so its connection pool and threads are reused across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Posts body as a form to url with params added to the query; headers and callback may be
     * null (the answer is then dropped).
     */
    public static void postFormDataAsync(String url, Map<String, String> params, Map<String, String> body,
                                         Map<String, String> headers, Callback callback) {
        // HttpUrl.get throws IllegalArgumentException when url is not a valid http or https URL,
        // before anything is queued.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        FormBody.Builder form = new FormBody.Builder();
        if (body != null) {
            for (Map.Entry<String, String> entry : body.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // Without a caller callback the response is still closed, since an unclosed body keeps its
        // connection from being reused.
        CLIENT.newCall(request.build()).enqueue(callback != null ? callback : new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                response.close();
            }
        });
    }
}
