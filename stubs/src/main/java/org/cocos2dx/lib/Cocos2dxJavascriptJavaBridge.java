// Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine is not rebuilt): no script
// engine runs, so each script the app hands to the game is kept in evaluatedScripts.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluatedScripts = new CopyOnWriteArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static int evalString(String script) {
        evaluatedScripts.add(script);
        return 0;
    }
}
