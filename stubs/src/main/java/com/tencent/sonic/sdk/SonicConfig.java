// Stand-in for the Tencent VasSonic SDK (not served): only the members this app calls.
// The engine's global settings; the app uses the defaults.
package com.tencent.sonic.sdk;

public class SonicConfig {
    private SonicConfig() {
    }

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
