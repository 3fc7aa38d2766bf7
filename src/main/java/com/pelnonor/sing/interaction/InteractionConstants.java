package com.pelnonor.sing.interaction;

/**
 * Currently holds no constants, only an empty nested class.
 */
public interface InteractionConstants {
    class Placeholder {
    }
}
