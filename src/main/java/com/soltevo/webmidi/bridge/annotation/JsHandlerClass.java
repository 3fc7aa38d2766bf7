package com.soltevo.webmidi.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Associates the annotated method with a class.
 *
 * @see JsMethodName
 * @see JsEventMethods
 * @see JsEventMapping
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsHandlerClass {

    /**
     * @return the class associated with the method
     */
    Class<?> value();
}
