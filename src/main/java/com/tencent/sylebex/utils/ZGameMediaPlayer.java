/*
 * Plays a video from the app's assets full screen over the Unity activity, then tells a callback
 * when it ends. Play clears any earlier run, opens the asset, starts an asynchronous prepare and
 * then adds a SurfaceView. Playback starts only when the player is prepared and the surface
 * exists, in whichever order those arrive. mPrepared and mSurfaceValid track the two, and the
 * second event calls start. Completion and errors both release the player, remove the view and
 * call OnNotify(0), so the callback cannot tell them apart. Losing the surface only pauses
 * playback.
 */
package com.tencent.sylebex.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.qqgame.qqTexaswvga.ICallback;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class ZGameMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	private Activity mActivity;
	private String mPath;
	private ICallback mCallback;
	private SurfaceView mSurfaceView = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set by onPrepared and cleared by Reset; surfaceCreated checks it before starting.
	 */
	private boolean mPrepared;
	/**
	 * Set only for a valid surface and cleared on surfaceDestroyed, so onPrepared never starts
	 * onto a missing surface.
	 */
	private boolean mSurfaceValid;

	public boolean IsPlaying() {
		// True from Play until completion, error or Reset, including while preparing or paused.
		return mMediaPlayer != null;
	}
	
	private void Reset()
	{
		// Re-read on every run, so playback follows whatever activity Unity currently has.
		mActivity = UnityPlayer.currentActivity;
		
		mPrepared = false;
		mSurfaceValid = false;
		
		if (mMediaPlayer != null) {
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
		
        if (mSurfaceView != null) {
        	((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
        	mSurfaceView.setVisibility(View.GONE);
        	mSurfaceView = null;
        }
	}

	private void InitMediaPlayer() throws IOException {
		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		AssetFileDescriptor fileDescriptor = null;
		// A leading '/' is stripped because asset paths are relative; "/movies/a.mp4" opens
		// "movies/a.mp4". An empty path makes charAt(0) throw.
		if (mPath.charAt(0) == '/') {
			fileDescriptor = mActivity.getAssets().openFd(mPath.substring(1));
		} else {
			fileDescriptor = mActivity.getAssets().openFd(mPath);
		}

		mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
				fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		fileDescriptor.close();

		// Returns at once; onPrepared arrives later and may come before or after surfaceCreated.
		mMediaPlayer.prepareAsync();
	}

	private void InitSurface() {
		mSurfaceView = new SurfaceView(mActivity);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.setZOrderMediaOverlay(true);

		SurfaceHolder holder = mSurfaceView.getHolder();
		// Surface lifecycle events come back to this object, which attaches the player and starts
		// it.
		holder.addCallback(this);

		RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		// Layered over the activity's existing content and filling it, so the video covers the
		// Unity view.
		mActivity.addContentView(mSurfaceView, paramsMain);
	}

	public void Play(String path, ICallback callback)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		Log.i("PlayVideo", "Play");
		
		mCallback = callback;

		mPath = path;

		// Runs after mCallback and mPath are set, so only the previous player and view are
		// cleared.
		Reset();

		try {
			InitMediaPlayer();
		} catch (IOException e) {
			// An asset that cannot be opened leaves no player behind, so IsPlaying is false again.
			Reset();
			throw e;
		}

		// Added only after the player opened its asset, so a failed open adds no view.
		InitSurface();
	}

	// ----------------- MediaPlayer -----------------
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("PlayVideo", "OnCompletion");
		
		// Assumes both the player and the view are still set; clears them in the same way Reset
		// does.
		mMediaPlayer.release();
		mMediaPlayer = null;
		
    	((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
    	mSurfaceView.setVisibility(View.GONE);
    	mSurfaceView = null;
    	
    	if (mCallback != null) {
    		// 0 is also the code sent on error.
    		mCallback.OnNotify(0);
    	}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("PlayVideo", "onError: what = " + what + ", extra = " + extra);
		
		// Also clears both readiness flags, so a later Play starts from a clean state.
		Reset();
		
		if (mCallback != null) {
    		mCallback.OnNotify(0);
    	}

		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards and the callback fires once.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("PlayVideo", "OnPrepared");
		
		mPrepared = true;
		// If the surface isn't ready yet, start is left to surfaceCreated.
		if (mSurfaceValid) {
			Log.i("PlayVideo", "start");
			mMediaPlayer.start();
		}
	}

	// ----------------- SurfaceListener -----------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("PlayVideo", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("PlayVideo", "surfaceCreated");
		
		Surface surface = holder.getSurface(); 
		// An invalid surface leaves mSurfaceValid false, so even a prepared player won't start.
		if (surface == null || !surface.isValid()) {
			Log.e("PlayVideo", "surfaceCreated failed");
			return;
		}
		
		mSurfaceValid = true;
		
		DisplayMetrics dm = new DisplayMetrics();  
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Sizes the buffer to the whole display, e.g. 1080 by 2340 pixels on such a screen.
		holder.setFixedSize(dm.widthPixels, dm.heightPixels);
		
		mSurfaceView.setZOrderMediaOverlay(true);
		
		if (mMediaPlayer != null) {
			// The display is attached here because the holder's surface exists only from this
			// point.
			mMediaPlayer.setDisplay(holder);

			// A player paused in surfaceDestroyed resumes here when a new surface arrives.
			if (mPrepared) {
				Log.i("PlayVideo", "start");
				mMediaPlayer.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("PlayVideo", "surfaceDestroyed");
		
		mSurfaceValid = false;
		
		// Pauses rather than releases, keeping the position for a later surfaceCreated.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			Log.i("PlayVideo", "pause");
			mMediaPlayer.pause();
		}
	}
}
