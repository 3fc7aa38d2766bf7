package com.zenverio.smartpiano.api;

/**
 * An API answer whose meta code is not 200: the server's code and message.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
