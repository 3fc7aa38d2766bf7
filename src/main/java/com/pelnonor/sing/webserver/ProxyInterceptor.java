/*
 * Forwards matching local HTTP requests to remote servers and relays the reply back. onIntercept
 * asks resolveProxyTarget for a target URL, which it gets by matching the path against the regex
 * keys of proxy_config.json. loadProxyConfig reads that file once and caches it in proxyConfig.
 * POST bodies are rebuilt as multipart parts by buildMultipartParts or as raw bytes, and other
 * methods carry the query string from buildQueryString. The call runs synchronously on an OkHttp
 * client from ApiEngine, and the status, cookies and, on success, the text body are copied into
 * the AndServer response.
 */
package com.pelnonor.sing.webserver;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelnonor.sing.api.ApiEngine;
import com.pelnonor.sing.utils.JSONObjectUtil;
import com.pelnonor.sing.utils.LogUtils;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.cookie.Cookie;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.MultiValueMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.GzipSource;
import okio.Okio;

import org.json.JSONObject;

public class ProxyInterceptor implements HandlerInterceptor {

    private static final String TAG = "AllowOriginInterceptor";

    /**
     * Holds the parsed proxy_config.json once a load succeeds; it stays null while the file is
     * missing, empty or unparsable, so each later request tries to read it again.
     */
    private JSONObject proxyConfig;

    /**
     * Returning true tells AndServer the request was answered here and the local handler is
     * skipped. False, for paths with no target or after an exception inside the try, lets the
     * request reach the local site.
     */
    @Override
    public boolean onIntercept(@NonNull HttpRequest request,
                     @NonNull HttpResponse response,
                     @NonNull RequestHandler handler) {
        String proxyTarget = resolveProxyTarget(request.getPath());

        if(!TextUtils.isEmpty(proxyTarget)) {
            try {
                OkHttpClient okHttpClient = ApiEngine.getInstance().createClientBuilder().build();
                Request.Builder builder = new Request.Builder();


                String newRequestUri = proxyTarget;

                // Only POST sends a body, and its query string is not appended; every other method
                // gets the query string but no body.
                if(request.getMethod() == HttpMethod.POST) {
                    // Appending "" turns a missing content type into the text "null", which takes
                    // the raw-bytes branch below.
                    String contentType = request.getContentType() + "";
                    if (contentType.contains("multipart/form-data")) {
                        List<MultipartBody.Part> bodyParts = buildMultipartParts(request);
                        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                        for (MultipartBody.Part part : bodyParts) {
                            bodyBuilder.addPart(part);
                        }
                        // OkHttp refuses to build a multipart body with no parts, so an empty part
                        // list ends in the catch block and a false result.
                        MultipartBody multipartBody = bodyBuilder.setType(MultipartBody.FORM).build();
                        builder = builder.post(multipartBody);
                    } else {
                        byte[] requestBody = IOUtils.toByteArray(request.getBody().stream());
                        builder = builder.post(RequestBody.create(MediaType.parse(contentType), requestBody));
                    }
                } else {
                    String params = this.buildQueryString(request);
                    if(!TextUtils.isEmpty(params))
                        newRequestUri = newRequestUri + "?" + params;
                }

                // 转发除Host、Origin、Referer、SERVICEID、token之外的请求头
                for(String headKey : request.getHeaderNames()) {
                    // Host is not copied, so OkHttp fills it from the target URL; headers whose
                    // value is empty are skipped below.
                    if(TextUtils.isEmpty(headKey)||"Host".equalsIgnoreCase(headKey)||"Origin".equalsIgnoreCase(headKey)
                        ||"Referer".equalsIgnoreCase(headKey)||"SERVICEID".equalsIgnoreCase(headKey)
                        ||"token".equalsIgnoreCase(headKey)) {
                        continue;
                    }
                    String headValue = request.getHeader(headKey);
                    Log.d(TAG, "HEADs: " + headKey);
                    if(!TextUtils.isEmpty(headValue)) {
                        builder = builder.addHeader(headKey, headValue);
                    }
                }

                Log.d(TAG, "newRequestUri: " + newRequestUri);

                Request okRequest = builder.url(newRequestUri).build();
                // execute blocks the server thread until the remote reply arrives or the call
                // fails.
                Response okResponse = okHttpClient.newCall(okRequest).execute();
                // The reply's status code is passed on, success or not.
                response.setStatus(okResponse.code());

                // Every Set-Cookie header of the reply is copied.
                for (String cookieStr : okResponse.headers("Set-Cookie")) {
                    if (TextUtils.isEmpty(cookieStr)) continue;
                    List<HttpCookie> httpCookieList = HttpCookie.parse(cookieStr);
                    for(HttpCookie httpCookie : httpCookieList) {
                        LogUtils.log(TAG, "okResponse: " + httpCookie.getName() + " age: " +  httpCookie.getMaxAge());
                        // Only name, value, max age and path are carried over; the domain and
                        // other attributes of the remote cookie are not.
                        Cookie cookie = new Cookie(httpCookie.getName(), httpCookie.getValue());//用响应头解析出的cookie创建andserver框架的cookie
                        cookie.setMaxAge((int) httpCookie.getMaxAge());
                        cookie.setPath(httpCookie.getPath());

                        response.addCookie(cookie);
                    }
                }


                // Apart from the status and cookies, no reply header, this one included, is copied
                // to the local response.
                String contentEncoding = okResponse.header("Content-Encoding");
                if(okResponse.isSuccessful()) {
                    if (okResponse.body() != null) {
                        String result;
                        // A gzip body is unzipped here before being read as UTF-8, so the local
                        // client receives plain text.
                        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip"))
                            result = Okio.buffer(new GzipSource(okResponse.body().source())).readUtf8();
                        else
                            result = okResponse.body().string();
                        response.setBody(new StringBody(result));
                    }
                } else {
                    LogUtils.log(TAG, "Response error code: " + okResponse.code()
                            + " message: " + okResponse.message()
                            + " Url: " + newRequestUri);
                }

                // True is returned even for non-success replies, which are only logged and leave
                // the response with their status code but without a body.
                return true;
            } catch (Exception ex) {
                LogUtils.log(TAG, "Ex: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Pairs each query key with only its first value, so {a:[1,2], b:[x]} gives "a=1&b=x". Values
     * are appended as the request holds them, and key order follows the map.
     */
    private String buildQueryString(HttpRequest request) {
        MultiValueMap<String, String> params = request.getQuery();

        StringBuilder builder = new StringBuilder();
        for(String key : params.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(params.getFirst(key));
            builder.append("&");
        }

        String result = builder.toString();

        if(TextUtils.isEmpty(result))
            return "";
        // Drops the trailing "&"; an empty query has already returned "" above.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Returns the target URL for a path, or "" when there is no config or no key applies. Each
     * config key is a regex whose entry needs a "target" and a "pathRewrite" object with a
     * replacement under the same key. For key "^/api", target T and pathRewrite {"^/api": ""},
     * path "/api/user" becomes "/user" and then T + "/user".
     */
    private String resolveProxyTarget(String requestUri){

        String newRequestUri="";
        JSONObject proxyObject = loadProxyConfig();
        if(proxyObject == null)
            return newRequestUri;

        Iterator<String> iterator = proxyObject.keys();
        // The loop does not stop at a match, so when several keys apply, the last one the iterator
        // visits sets the result.
        while(iterator.hasNext()) {
            String key = iterator.next();
            Log.d(TAG, "requestUri: " + requestUri);
            if(!TextUtils.isEmpty(key) && matchesPattern(requestUri , key)) {
                Log.d(TAG, "requestUri: " + requestUri);
                JSONObject pathConfigObj = JSONObjectUtil.safeReadObject(proxyObject, key);
                if(pathConfigObj == null) {
                    continue;
                }
                String targetStr = JSONObjectUtil.safeReadString(pathConfigObj, "target");
                JSONObject pathRewriteObj = JSONObjectUtil.safeReadObject(pathConfigObj, "pathRewrite");
                if(!TextUtils.isEmpty(targetStr) && pathRewriteObj != null) {
                    String rewriteStr = JSONObjectUtil.safeReadString(pathRewriteObj, key);

                    // Every literal occurrence of the key with its "^" removed is replaced, not
                    // only the prefix. Other regex symbols stay as text and would have to appear
                    // in the path itself.
                    String realUri = requestUri.replace(key.replace("^", ""), rewriteStr);
                    // A rewrite can leave a relative path, as key "^/api/" rewritten to "" turns
                    // "/api/user" into "user", which gets its slash back here as "/user".
                    if(!realUri.startsWith("/")){
                        realUri = "/" + realUri;
                    }

                    newRequestUri = targetStr + realUri;
                }
            }
        }

        return newRequestUri;
    }

    /**
     * find(0) looks for a match anywhere from the start, so a key without "^" also matches in the
     * middle of a path. The pattern is compiled again on each call.
     */
    private boolean matchesPattern(String url, String patternStr) {
        if (TextUtils.isEmpty(url)) return false;

        Pattern pattern = Pattern.compile(patternStr);
        return pattern.matcher(url).find(0);
    }

    private JSONObject loadProxyConfig()  {

        if(proxyConfig != null) {
            return proxyConfig;
        }

        // The config is read from proxy_config.json at the root of the local website.
        File file = new File(LocalWebsite.getWebServerRoot()+ "/proxy_config.json");
        LogUtils.log(TAG, "proxy file exists： " + file.exists());
        if(file.exists()) {
            FileInputStream fis = null;
            StringBuilder sb = new StringBuilder();
            try {
                fis = new FileInputStream(file);

                int len = 0;
                byte[] buffer = new byte[2048];
                while ((len = fis.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0 , len));
                }

                String json = sb.toString();
                if(!TextUtils.isEmpty(json)) {
                    // A parse error lands in the catch below and leaves proxyConfig null.
                    proxyConfig = new JSONObject(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return proxyConfig;
    }

    /**
     * A MultipartRequest gives one form part per uploaded file, named by its field and keeping its
     * filename and content type. Any other request becomes one unnamed part holding its whole raw
     * body. Plain form fields are added afterwards with their first value only.
     */
    private List<MultipartBody.Part> buildMultipartParts(HttpRequest request) {
        List<MultipartBody.Part> bodyParts = new ArrayList<>();

        try{
            Log.d(TAG, "request type: " + request.getClass().getName());

            if(request instanceof MultipartRequest) {
                Map<String, MultipartFile> parts = ((MultipartRequest) request).getFileMap();
                for (String key : parts.keySet()) {
                    MultipartFile part = parts.get(key);
                    RequestBody fileBody = RequestBody.create(MediaType.parse("" + part.getContentType()), IOUtils.toByteArray(part.getStream()));
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData(key, part.getFilename(), fileBody);
                    bodyParts.add(filePart);

                    Log.d(TAG, "Request getParameter: " + key + " value: "+ part.getFilename());
                }
            } else {
                com.yanzhenjie.andserver.http.RequestBody rawBody = request.getBody();
                if (rawBody != null) {
                    bodyParts.add(MultipartBody.Part.create(RequestBody.create(MediaType.parse("" + rawBody.contentType()), IOUtils.toByteArray(rawBody.stream()))));
                }
            }

            MultiValueMap<String, String> params = request.getParameter();
            for(String key : params.keySet()) {
                String value= params.getFirst(key);
                bodyParts.add(MultipartBody.Part.createFormData(key, value));

                Log.d(TAG, "Request getParameter: " + key + " value: "+ value);
            }
        } catch (Exception ex) {

            // Errors are swallowed, so the parts built before the failure are still returned.
            ex.printStackTrace();
        }
        return bodyParts;
    }
}
