/*
 * Drops pause and surface-size callbacks until onSurfaceCreated has first run the parent's setup;
 * after that, every call passes straight to the parent renderer.
 */
package org.cocos2dx.lib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer extends Cocos2dxRenderer{

    private boolean bNativeInitCompleted = false;


    @Override
    public void handleOnPause() {//原生层初始化完成前不处理
        if(bNativeInitCompleted)
            super.handleOnPause();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {//原生层初始化完成前不处理
        if(bNativeInitCompleted)
            super.onSurfaceChanged(gl, w, h);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Set only after the parent returns, so a throwing setup keeps callbacks blocked; nothing
        // resets it.
        bNativeInitCompleted = true;
    }
}
