package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here.
 * There is no GL thread: a task for it runs at once on the calling thread.
 */
public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
