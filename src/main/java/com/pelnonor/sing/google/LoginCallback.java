/*
 * Receives the outcome of a Google sign-in from GoogleServiceMgr.
 */
package com.pelnonor.sing.google;

import java.util.Map;

public interface LoginCallback {
    void onLoginSuccess(Map accountInfo);
    void onLoginFailed(int code, String msg);
}
