// Stand-in for the cocos2d-x engine's Java renderer (org.cocos2dx.lib.Cocos2dxRenderer), which
// org.cocos2dx.lib.MyRenderer extends. It is not cocos2d-x: it passes the GL surface's creation and
// size, and the app's pause and resume, on to the game engine through com.tencent.gles.GLThread.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import com.tencent.gles.GLThread;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLThread.ufoContextCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLThread.ufoOnSizeChanged(w, h);
    }

    /** The engine draws on its own; GLThread has no per-frame call to make here. */
    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void handleOnPause() {
        GLThread.ufoPause();
    }

    public void handleOnResume() {
        GLThread.ufoResume();
    }
}
