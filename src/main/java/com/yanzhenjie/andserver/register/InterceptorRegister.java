/*
 * Maps group paths to lists of interceptors and, in onRegister, passes each one in list order to
 * the helper. Only "default" is mapped, to a single ProxyInterceptor, so any other path adds
 * nothing.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.pelnonor.sing.webserver.ProxyInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the interceptors of each group.
 */
public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<HandlerInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new ProxyInterceptor());
        mMap.put("default", interceptors);
    }

    @Override
    public void onRegister(Context context, String path, Register helper) {
        List<HandlerInterceptor> interceptorList = mMap.get(path);
        // A null list (unknown path) or an empty list skips the loop entirely.
        if (interceptorList != null && !interceptorList.isEmpty()) {
            for (HandlerInterceptor interceptor : interceptorList) {
                helper.addInterceptor(interceptor);
            }
        }
    }
}
