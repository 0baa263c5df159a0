// Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). It is not
// cocos2d-x: a GLSurfaceView that passes touches, and the back key a web view hands on, to the game
// engine through com.tencent.gles.GLThread. With multi-touch off only the first finger is passed.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.tencent.gles.GLThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private boolean mMultiTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /** A web view that cannot go back any further hands the key to the engine. */
    public static void holdWebViewKeyDownEvent(int keyCode) {
        GLThread.ufoOnKeysDown(keyCode);
    }

    public void setMultiTouchEnabled(boolean enabled) {
        mMultiTouchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        if (!mMultiTouchEnabled && id != event.getPointerId(0)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                GLThread.ufoOnTouchDown(id, (int) event.getX(index), (int) event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                int count = mMultiTouchEnabled ? event.getPointerCount() : 1;
                for (int i = 0; i < count; i++) {
                    GLThread.ufoOnTouchMove(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                GLThread.ufoOnTouchUp(id, (int) event.getX(index), (int) event.getY(index));
                break;
        }
        return true;
    }
}
