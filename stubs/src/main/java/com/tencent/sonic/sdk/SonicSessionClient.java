// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls, under the
// obfuscated names the app uses. The WebView side of a session.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {
    h session;

    /** Loads the url in the WebView. */
    public abstract void loadUrl(String url, Bundle extraData);

    /** Loads the page text in the WebView as if it came from baseUrl. */
    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding);

    /** clientReady: the WebView is ready for the session's page. */
    public void b() {
        if (session != null) {
            session.onClientReady();
        }
    }

    /** pageFinish. */
    public void a(String url) {
        if (session != null) {
            session.finished = true;
        }
    }

    /** requestResource: the session's page for its own url (a WebResourceResponse), otherwise null. */
    public Object b(String url) {
        return session == null ? null : session.onClientRequestResource(url);
    }
}
