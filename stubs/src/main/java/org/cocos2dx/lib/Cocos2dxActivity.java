// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt): a plain
// Activity with no GL view and no game runtime, so that the app's game activity can run.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
