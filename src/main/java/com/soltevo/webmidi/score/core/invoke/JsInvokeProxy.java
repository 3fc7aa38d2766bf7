/*
 * Turns calls on a Java interface into NativeInvokeRequest objects and passes them to an
 * INativeInvoke. The JS method name comes from JsMethodName, or from the Java name when that
 * annotation is absent. When the method carries JsHandlerClass and has arguments, the last
 * argument is removed and its Callback is wrapped to parse the page's reply. Every proxied call
 * returns null.
 */
package com.soltevo.webmidi.score.core.invoke;

import android.util.Log;

import androidx.annotation.Nullable;

import com.soltevo.webmidi.bridge.annotation.JsHandlerClass;
import com.soltevo.webmidi.bridge.annotation.JsMethodName;
import com.soltevo.webmidi.score.core.JsonUtils;
import com.soltevo.webmidi.score.interfaces.Callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsInvokeProxy implements InvocationHandler {
    private static final String TAG = "JsInvokeProxy";

    private final INativeInvoke invoker;

    private JsInvokeProxy(INativeInvoke invoker) {
        this.invoker = invoker;
    }


    private static String getMethodName(Method method) {
        return method.isAnnotationPresent(JsMethodName.class) ?
                method.getAnnotation(JsMethodName.class).value() :
                method.getName();
    }

    @Nullable
    private static Class<?> getCallbackType(Method method) {
        return method.isAnnotationPresent(JsHandlerClass.class) ?
                method.getAnnotation(JsHandlerClass.class).value() :
                null;
    }

    public static <T> T newProxyInstance(INativeInvoke invoke, Class<T> tClass) {
        // tClass must be an interface, and the handler created here serves every method on it.
        Object instance = Proxy.newProxyInstance(tClass.getClassLoader(), new Class<?>[]{tClass}, new JsInvokeProxy(invoke));
        return tClass.cast(instance);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = getMethodName(method);
        Log.d(TAG, "invoke: " + methodName + " args:" + Arrays.toString(args));
        // args is null for a method without parameters, so the request then has no args and no
        // callback. For example, load(x, cb) with JsHandlerClass(Foo) sends args [x], and cb later
        // receives the reply parsed as Foo.
        List<Object> fixedArgs = args == null ? null : new ArrayList<>(Arrays.asList(args));
        final Callback callback;
        Class<?> cls = getCallbackType(method);
        if (fixedArgs == null || cls == null) {
            callback = null;
        } else {
            // 最后一个参数为回调，JS结果按注解类型反序列化后传给它
            Callback jsCallback = (Callback) fixedArgs.remove(fixedArgs.size() - 1);
            // The last argument must be a Callback. The wrapper receives the script result as JSON
            // text and hands the parsed object to it.
            callback = (Callback<String>) json -> jsCallback.accept(JsonUtils.fromJson(json, cls));
        }

        NativeInvokeRequest request = new NativeInvokeRequest()
                .setMethod(methodName)
                .setArgs(fixedArgs)
                .setCallback(callback);
        invoker.nativeInvoke(request);
        return null;
    }
}
