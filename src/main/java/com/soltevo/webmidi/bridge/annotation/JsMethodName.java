package com.soltevo.webmidi.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives a name to the annotated method.
 *
 * @see JsHandlerClass
 * @see JsEventMethods
 * @see JsEventMapping
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsMethodName {

    /**
     * @return the name bound to the method
     */
    String value();
}
