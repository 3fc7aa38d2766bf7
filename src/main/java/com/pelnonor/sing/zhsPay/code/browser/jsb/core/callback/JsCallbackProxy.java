/*
 * Receives JSON messages from page JavaScript through native_callback and turns them into calls on
 * a JsCallbackTarget. Each message's type is parsed into an EventType. dispatchAnnotated first
 * tries a method named by a CallbackBindings annotation on the JsCallbackTarget class. Only if
 * that returns false does native_callback look up a public method by the name carried in the
 * message and invoke it reflectively.
 */
package com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelnonor.sing.zhsPay.code.browser.JsonUtils;
import com.pelnonor.sing.zhsPay.code.browser.bridge.annotation.CallbackBinding;
import com.pelnonor.sing.zhsPay.code.browser.bridge.annotation.CallbackBindings;
import com.pelnonor.sing.zhsPay.code.browser.jsbridge.handler.JsCallbackTarget;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallbackProxy {
    private static final String TAG = "JsCallbackProxy";
    private static final String KEY_TYPE = "type";
    private static final String KEY_OBJ = "obj";

    private final JsCallbackTarget callbackTarget;

    private JsCallbackProxy(JsCallbackTarget callbackTarget) {
        this.callbackTarget = callbackTarget;
    }

    /**
     * The first binding whose type matches wins. The bound method must take one String and return
     * a Boolean. Any lookup, invocation or cast failure is printed and reported as false, so the
     * name-based dispatch still runs.
     */
    private boolean dispatchAnnotated(EventType eventType, String objJson) {
        if (!JsCallbackTarget.class.isAnnotationPresent(CallbackBindings.class)) {
            return false;
        }
        CallbackBindings bindings = JsCallbackTarget.class.getAnnotation(CallbackBindings.class);
        CallbackBinding target = null;
        for (CallbackBinding binding : bindings.value()) {
            if (binding.type() == eventType) {
                target = binding;
                break;
            }
        }
        if (target == null) {
            return false;
        }
        try {
            Method method = JsCallbackTarget.class.getMethod(target.method(), String.class);
            return (Boolean) method.invoke(this.callbackTarget, objJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static JsCallbackProxy of(JsCallbackTarget callbackTarget) {
        return new JsCallbackProxy(callbackTarget);
    }

    /**
     * Parsing of the message and its type happens outside the try, so malformed JSON or an unknown
     * type propagates out of this method.
     */
    @JavascriptInterface
    public void native_callback(String objJson) throws JSONException {
        Log.d(TAG, "native_callback: " + objJson);
        if (this.callbackTarget == null) {
            return;
        }
        JSONObject data = new JSONObject(objJson);
        EventType eventType = EventType.of(data.getString(KEY_TYPE));
        // 优先处理注解绑定的回调
        if (dispatchAnnotated(eventType, objJson)) {
            // 已处理
            return;
        }
        String methodName = null;
        // For example {"type":"event","name":"foo"} targets foo, and
        // {"type":"sync","method":"bar"} targets bar; error messages are only logged, leaving
        // methodName null so nothing is invoked.
        switch (eventType) {
            case EVENT:
                methodName = data.getString("name");
                break;
            case SYNC:
                methodName = data.getString("method");
                break;
            case ERROR:
                Log.e(TAG, "native_callback: error: \nmessage: "+ data.getJSONObject("message") +"\nstack:"+data.getJSONObject("stack"));
                break;
        }
        if (methodName == null) {
            return;
        }
        try {
            for (Method method : JsCallbackTarget.class.getMethods()) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                // Methods declared by Object are skipped, so a message naming wait or toString
                // reaches nothing.
                if (method.getDeclaringClass() == Object.class) {
                    continue;
                }
                // Only the first public method found with the name is invoked before the loop
                // breaks; its obj field is ignored when it takes no parameters.
                Class[] params = method.getParameterTypes();
                if (params.length == 0) {
                    // 无参数
                    method.invoke(this.callbackTarget);
                } else if (params.length == 1) {
                    // 只能有一个参数，默认obj
                    String obj = data.getString(KEY_OBJ);
                    // These two names receive the raw obj string; every other one-parameter method
                    // gets obj converted by JsonUtils to its declared parameter type.
                    if (methodName.equals("musicScoreMsg")) {
                        method.invoke(this.callbackTarget, obj);
                    } else if (methodName.equals("webViewMsg")){
                        method.invoke(this.callbackTarget, obj);
                    } else {
                        Object param = JsonUtils.fromJson(obj, params[0]);
                        method.invoke(this.callbackTarget, param);
                    }
                } else {
                    // This exception, a missing obj key and any failure inside the invoked method
                    // are all caught below and only logged.
                    throw new RuntimeException("不支持多参数回调！method:" + methodName);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "native_callback: unknown error!!!");
        }
    }
}
