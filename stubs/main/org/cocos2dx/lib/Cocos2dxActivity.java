/*
 * Stand-in for the cocos2d-x engine's activity (not in this project, and served by no registry).
 * It holds the static context and runs GL-thread work at once on the calling thread, as there is
 * no GL thread here; the engine's renderer and game loop are not rebuilt.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
