/*
 * Maps the type string in a JS callback payload to one of three event kinds.
 */
package com.pelnonor.sing.zhsPay.code.browser.jsb.core.callback;

import java.security.InvalidParameterException;

public enum EventType {
    ERROR("error"),
    EVENT("event"),
    SYNC("sync");

    public String name;

    EventType(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in order; an unknown or null name throws InvalidParameterException, e.g.
     * of("sync") returns SYNC but of("Sync") throws.
     */
    public static EventType of(String typeName){
        for (EventType value : values()) {
            if (value.name.equals(typeName)){
                return value;
            }
        }
        throw new InvalidParameterException("unsupport typeName:" + typeName);
    }
}
