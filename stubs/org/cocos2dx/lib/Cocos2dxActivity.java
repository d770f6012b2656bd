package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's Java activity (the engine is not in this repo). It keeps the
 * running game activity, builds the GL view through onCreateView and hands GL-thread work to the
 * main looper, which plays the engine's GL thread here.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    /** Set on an instance that is finished at once because the game already runs in this task. */
    protected boolean m_activityIgnored = false;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            m_activityIgnored = true;
            finish();
            return;
        }
        sContext = this;
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
