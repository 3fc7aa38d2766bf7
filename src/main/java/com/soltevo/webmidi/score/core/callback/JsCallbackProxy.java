/*
 * Receives JSON messages from the page and calls the matching method of a JsCallback. Each message
 * names its kind in "type". A mapping declared by JsEventMethods on the JsCallback interface is
 * tried first. Otherwise an EVENT message picks the method by "name" and a SYNC message picks it
 * by "method", with the argument taken from "obj". An ERROR message is only logged.
 */
package com.soltevo.webmidi.score.core.callback;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback.EventType;
import com.soltevo.webmidi.bridge.annotation.JsEventMapping;
import com.soltevo.webmidi.bridge.annotation.JsEventMethods;
import com.soltevo.webmidi.score.core.JsonUtils;
import com.soltevo.webmidi.score.interfaces.JsCallback;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallbackProxy {

    private static final String TAG = "JsCallbackProxy";
    private static final String TYPE_KEY = "type";
    private static final String OBJ_KEY = "obj";

    private final JsCallback callback;

    private JsCallbackProxy(JsCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true only when a mapping for this type exists, its method takes one String, and that
     * method returns true. A missing annotation, an unmapped type, or a failure in the lookup or
     * the call gives false. In that case native_callback goes on with its own dispatch. The first
     * mapping whose type matches wins.
     */
    private boolean dispatchByAnnotation(EventType eventType, String json) {
        if (!JsCallback.class.isAnnotationPresent(JsEventMethods.class)) {
            return false;
        }
        JsEventMethods methods = JsCallback.class.getAnnotation(JsEventMethods.class);
        JsEventMapping eventMapping = null;
        for (JsEventMapping mapping : methods.value()) {
            if (mapping.type() == eventType) {
                eventMapping = mapping;
                break;
            }
        }
        if (eventMapping == null) {
            return false;
        }
        try {
            Method method = JsCallback.class.getMethod(eventMapping.method(), String.class);
            return (boolean) method.invoke(callback, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static JsCallbackProxy of(JsCallback callback) {
        return new JsCallbackProxy(callback);
    }

    /**
     * A raw text that is not JSON, or that lacks "type", throws JSONException out of this call,
     * before any dispatch.
     */
    @JavascriptInterface
    public void native_callback(String raw) throws JSONException {
        Log.d(TAG, "native_callback: " + raw);
        // With no callback, every message is dropped after logging.
        if (callback == null) {
            return;
        }

        JSONObject json = new JSONObject(raw);
        String jsType = json.getString(TYPE_KEY);
        EventType eventType = EventType.of(jsType);
        // 是否已被JsEventMethods处理
        if (dispatchByAnnotation(eventType, raw)) {
            return;
        }
        String callbackMethodName = null;
        switch (eventType) {
            case EVENT:
                callbackMethodName = json.getString("name");
                break;
            case SYNC:
                callbackMethodName = json.getString("method");
                break;
            case ERROR:
                Log.e(TAG, "native_callback: error: " + "\nmessage: " + json.opt("message") + "\nstack:" + json.opt("stack"));
                break;
        }

        // An ERROR message, or a type the switch does not list, ends here with no method called.
        if (callbackMethodName == null) {
            return;
        }

        try {
            // If JsCallback has several methods with this name, only the first one getMethods
            // returns is invoked, because of the break below.
            Method[] methods = JsCallback.class.getMethods();
            for (Method method : methods) {
                if (!method.getName().equals(callbackMethodName)) {
                    continue;
                }

                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 0) {
                    method.invoke(callback);
                } else if (parameterTypes.length == 1) {
                    // These three names get the "obj" text as is. Any other name has "obj" parsed
                    // by Gson into the parameter's type. For example, obj {"a":1} becomes an
                    // instance of that type with a set to 1.
                    String element = json.getString(OBJ_KEY);
                    // 特殊处理
                    if (callbackMethodName.equals("musicScoreMsg")) {
                        method.invoke(callback, element);
                    } else if (callbackMethodName.equals("webViewMsg")) {
                        method.invoke(callback, element);
                    } else if(callbackMethodName.equals("onLog")) {
                        method.invoke(callback, element);
                    } else {
                        Object arg = JsonUtils.fromJson(element, parameterTypes[0]);
                        method.invoke(callback, arg);
                    }
                } else {
                    // This is thrown inside the try, so a method with more than one parameter is
                    // only logged below.
                    throw new RuntimeException("不支持多参数回调！method:" + callbackMethodName);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "native_callback: unknown error!!!");
        }

    }

}
