// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls. The WebView
// side of a session.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {
    SonicSession session;

    /** Loads the url in the WebView. */
    public abstract void loadUrl(String url, Bundle extraData);

    /** Loads the page text in the WebView as if it came from baseUrl. */
    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding);

    /** The WebView is ready for the session's page. */
    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public void pageFinish(String url) {
        if (session != null) {
            session.finished = true;
        }
    }

    /** The session's page for its own url (a WebResourceResponse), otherwise null. */
    public Object requestResource(String url) {
        return session == null ? null : session.onClientRequestResource(url);
    }
}
