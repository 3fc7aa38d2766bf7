package com.soltevo.webmidi.bridge.annotation;

import com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback.EventType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Pair of annotation : key type for event and name of annotated callback
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface JsEventMapping {

    // An empty target list means this annotation can only appear as an element inside
    // JsEventMethods.
    EventType type();

    String method();
}
