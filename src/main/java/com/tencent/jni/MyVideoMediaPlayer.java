/*
 * A media player that also carries the view its video draws on.
 */
package com.tencent.jni;

import android.view.SurfaceView;

class MyVideoMediaPlayer extends MyMediaPlayer {
	public SurfaceView mSurfaceView;
	
	public MyVideoMediaPlayer() {
		super();
	}
}
