package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view (the engine is not in this repo): a GLSurfaceView
 * that takes input focus and keeps the EGL sizes it was asked for. No renderer runs.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance = null;

    /** Red, green, blue, alpha, depth and stencil sizes asked for. */
    public int[] eglConfigSizes = null;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        eglConfigSizes = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
        super.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
    }
}
