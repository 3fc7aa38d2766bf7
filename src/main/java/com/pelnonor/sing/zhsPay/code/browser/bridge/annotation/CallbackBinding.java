package com.pelnonor.sing.zhsPay.code.browser.bridge.annotation;

import com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback.EventType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds an event type to the callback method (Boolean m(String)) that handles it first; used only
 * inside CallbackBindings.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface CallbackBinding {

    EventType type();

    String method();
}
