// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls, under the
// obfuscated names the app uses. k is the session config, k.b its builder.
package com.tencent.sonic.sdk;

public class k {
    final boolean supportLocalServer;

    private k(boolean supportLocalServer) {
        this.supportLocalServer = supportLocalServer;
    }

    public static class b {
        private boolean supportLocalServer;

        /** Whether the page may be served from the session's own fetch. */
        public b f(boolean supportLocalServer) {
            this.supportLocalServer = supportLocalServer;
            return this;
        }

        /** Builds the config. */
        public k a() {
            return new k(supportLocalServer);
        }
    }
}
