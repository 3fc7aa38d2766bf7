package com.soltevo.webmidi.score.interfaces;

/**
 * Receives one value, e.g. the result of a script or of a call into the page.
 */
public interface Callback<T> {
    void accept(T value);
}
