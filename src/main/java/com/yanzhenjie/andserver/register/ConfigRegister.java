/*
 * Maps group paths to config objects; onRegister lets the matching config fill a fresh Delegate,
 * then hands each listed item and finally one more delegate value to the helper. Only "default" is
 * mapped, to a WebServerConfigurator, so any other path registers nothing.
 */
package com.yanzhenjie.andserver.register;

import android.content.Context;

import com.pelnonor.sing.webserver.WebServerConfigurator;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the configs of each group.
 */
public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new WebServerConfigurator());
    }

    @Override
    public void onRegister(Context context, String path, Register helper) {
        WebConfig config = mMap.get(path);
        if (config != null) {
            Delegate delegate = Delegate.newInstance();
            config.onConfig(context, delegate);
            List<Website> websites = delegate.getWebsites();
            if (!CollectionUtils.isEmpty(websites)) {
                for (Website website : websites) {
                    helper.addAdapter(website);
                }
            }

            // Called even when the list is empty or null, so it runs once per matched path.
            helper.setMultipart(delegate.getMultipart());
        }
    }
}
