/*
 * Maps group paths to lists of interceptors and, in onRegister, passes each one in list order to
 * the helper. Only "default" is mapped, to a single RequestInterceptor, so any other path adds
 * nothing.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.pelnonor.sing.webserver.RequestInterceptor;
import com.yanzhenjie.andserver.d.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the interceptors of each group.
 */
public final class InterceptorRegister implements a {

    private Map<String, List<c_2>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<c_2> interceptors = new ArrayList<>();
        interceptors.add(new RequestInterceptor());
        mMap.put("default", interceptors);
    }

    @Override
    public void onRegister(Context context, String path, b helper) {
        List<c_2> interceptorList = mMap.get(path);
        // A null list (unknown path) or an empty list skips the loop entirely.
        if (interceptorList != null && !interceptorList.isEmpty()) {
            for (c_2 interceptor : interceptorList) {
                helper.a(interceptor);
            }
        }
    }
}
