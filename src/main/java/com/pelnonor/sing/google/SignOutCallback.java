/*
 * Notified by GoogleServiceMgr once Google sign-out has completed.
 */
package com.pelnonor.sing.google;

public interface SignOutCallback {
    void onSignOutComplete();
}
