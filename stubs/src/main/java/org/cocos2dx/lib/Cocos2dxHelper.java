// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt): there is no GL
// thread, so the task runs on the calling thread.
package org.cocos2dx.lib;

public final class Cocos2dxHelper {
    private Cocos2dxHelper() {
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
