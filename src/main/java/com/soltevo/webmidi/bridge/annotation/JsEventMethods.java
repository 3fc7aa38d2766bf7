package com.soltevo.webmidi.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Collection of event type to method name mappings declared on a class.
 *
 * @see JsEventMapping
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsEventMethods {

    /**
     * Lists the event type and method name pairs declared on the annotated class. It is read at
     * runtime through reflection.
     */
    JsEventMapping[] value();
}
