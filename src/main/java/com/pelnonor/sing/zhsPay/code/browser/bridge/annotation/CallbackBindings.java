package com.pelnonor.sing.zhsPay.code.browser.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The event bindings declared on a callback interface, read at run time by JsCallbackProxy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CallbackBindings {

    CallbackBinding[] value();
}
