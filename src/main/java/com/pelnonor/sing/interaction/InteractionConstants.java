package com.pelnonor.sing.interaction;

/**
 * Holds no constants, only nested marker classes.
 */
public interface InteractionConstants {
    class Placeholder {
    }

    /**
     * Posted on EventBus each time CallFlutter resends unacknowledged calls.
     */
    class PendingMessagesEvent {
    }
}
