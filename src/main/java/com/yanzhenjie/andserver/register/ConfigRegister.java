/*
 * Maps group paths to config objects; onRegister lets the matching config fill a fresh Delegate,
 * then hands each listed item and finally one more delegate value to the helper. Only "default" is
 * mapped, to a DefaultConfig, so any other path registers nothing.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.pelnonor.sing.webserver.DefaultConfig;
import com.yanzhenjie.andserver.d.j.e_2;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the configs of each group.
 */
public final class ConfigRegister implements a {

    private Map<String, com.yanzhenjie.andserver.framework.config.a> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new DefaultConfig());
    }

    @Override
    public void onRegister(Context context, String path, b helper) {
        com.yanzhenjie.andserver.framework.config.a config = mMap.get(path);
        if (config != null) {
            Delegate delegate = Delegate.newInstance();
            config.a(context, delegate);
            List<e_2> handlerList = delegate.b();
            if (!CollectionUtils.isEmpty(handlerList)) {
                for (e_2 handler : handlerList) {
                    helper.a(handler);
                }
            }

            // Called even when the list is empty or null, so it runs once per matched path.
            helper.a(delegate.a());
        }
    }
}
