/*
 * Plays a video from the app's assets full screen over the Unity activity and tells a callback
 * when it ends or fails. Play resets any earlier playback, opens the asset and prepares the
 * MediaPlayer asynchronously, then adds a SurfaceView on top of the content. Preparation and
 * surface creation finish in either order, so onPrepared and surfaceCreated each record their half
 * in mPrepared and mSurfaceValid. Whichever finishes second calls start. onCompletion and onError
 * tear down the player and view and notify code 0, and surfaceDestroyed pauses until a new surface
 * arrives.
 */
package com.tencent.qqgame.qqTexaswvga;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class ZGameMediaPlayer implements MediaPlayer.OnCompletionListener, 
                                         MediaPlayer.OnErrorListener,
                                         MediaPlayer.OnPreparedListener,
                                         SurfaceHolder.Callback
                                         
{   
	private SurfaceView mSurfaceView = null;
	private MediaPlayer mMediaPlayer = null;

	public boolean IsPlaying()
	{
		// Returns true from Play until completion or error, including while still preparing,
		// because only the player's existence is checked.
		return (mMediaPlayer != null);
	}
	
	private Activity mActivity;
	
	private String mPath;
	private ICallback mCallback;
	private boolean mPrepared;
	private boolean mSurfaceValid;
	
    private void Reset()
    {
       // The activity is re-read on every Play, so the view is added to whichever activity Unity
       // currently holds.
       mActivity = UnityPlayer.currentActivity;
	   mPrepared = false;
	   mSurfaceValid = false;
	   
	   if (mMediaPlayer != null) { mMediaPlayer.release(); mMediaPlayer = null; }
	   
	   // The view is detached from its parent before the reference is dropped, so repeated Play
	   // calls do not stack surfaces.
	   if( mSurfaceView != null ) { ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView); mSurfaceView.setVisibility(android.view.View.GONE); mSurfaceView = null; }	   
    }
    
    private void InitMediaPlayer() throws IOException
    {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this); 
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		// mPath must be non-empty, because its first character is read below.
		AssetFileDescriptor fd = null;
		// asset paths are relative, so a leading '/' is stripped
		if (mPath.charAt(0) == '/')
		{
			fd = mActivity.getAssets().openFd(mPath.substring(1));
		}
		else 
		{
			fd = mActivity.getAssets().openFd(mPath);
			
		}
		
		if (haveSound == false)
		{
			// With bHaveSound false, both channels are set to volume 0, so the video plays muted.
			mMediaPlayer.setVolume(0, 0);
		}
		
		mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	    // The descriptor can be closed as soon as setDataSource has returned.
	    fd.close();
			
	    // prepareAsync returns at once, and readiness arrives later in onPrepared.
	    mMediaPlayer.prepareAsync();    	
    }
	
    private void InitSurface()
    {
		mSurfaceView = new SurfaceView(mActivity);
		mSurfaceView.setVisibility(android.view.View.VISIBLE);
		// Media overlay Z-order places this surface above the Unity view's surface.
		mSurfaceView.setZOrderMediaOverlay(true);
		mSurfaceView.getHolder().addCallback(this);	  
		
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    // MATCH_PARENT in both directions makes the view fill the activity's content area.
	    mActivity.addContentView(mSurfaceView, layoutParams);
    	
    }
    
	private boolean haveSound;
    
    public void Play(String path, boolean bHaveSound, ICallback callback) throws IllegalArgumentException, SecurityException, IllegalStateException, java.io.IOException
    {
	    Log.i("PlayVideo", "Play");
	    
    	mCallback = callback;
    	mPath = path;
    	haveSound = bHaveSound;
    	
        // Reset runs before the new player is built, so any previous player is released and its
        // view removed.
        Reset();    	
    	try
    	{
    		InitMediaPlayer();
    	}
    	catch (IOException e)
    	{
    		// An asset that cannot be opened leaves no player behind, so IsPlaying is false again.
    		Reset();
    		throw e;
    	}
    	// The surface is added only after the asset has opened, so a failed open leaves no view
    	// behind.
    	InitSurface();
    }    
    
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
	    Log.i("PlayVideo", "OnCompletion");
	    
		// The player is released and the view removed before the callback runs, so IsPlaying is
		// already false inside it.
		mMediaPlayer.release();
		mMediaPlayer = null;
		
	    ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
	    mSurfaceView.setVisibility(android.view.View.GONE);
	    mSurfaceView = null;
	    
		if(mCallback != null) 
		{
			mCallback.OnNotify(0);	
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
	    Log.i("PlayVideo", "OnPrepared");
	    
	    mPrepared = true;
	    // Starts only if the surface already exists; otherwise surfaceCreated starts playback.
	    if (mSurfaceValid)
	    {
	    	Log.i("PlayVideo", "start");
	    	mMediaPlayer.start();
	    }
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
	    Log.i("PlayVideo", "onError: what = " + what + ", extra = " + extra);
	    
		Reset();
	    if(mCallback != null)
	    {
	    	// Errors report the same code 0 as normal completion, so the callback cannot tell them
	    	// apart.
	    	mCallback.OnNotify(0);
	    }
	    
	    // Returning true keeps MediaPlayer from also calling onCompletion after Reset has nulled
	    // the fields.
	    return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.i("PlayVideo", "surfaceChanged");
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
	    Log.i("PlayVideo", "surfaceCreated");
	    
	    android.view.Surface surface = holder.getSurface();
	    if (surface != null && surface.isValid())
	    {
	    	mSurfaceValid = true;
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	// The buffer is fixed to the display's full pixel size, e.g. 1920x1080 on such a
	    	// screen, whatever the view's layout.
	    	holder.setFixedSize(dm.widthPixels, dm.heightPixels);
	    	mSurfaceView.setZOrderMediaOverlay(true);
	    	
	    	if (mMediaPlayer != null)
	    	{
	    		// The display is attached here rather than in InitMediaPlayer because the holder's
	    		// surface exists only from this callback on.
	    		mMediaPlayer.setDisplay(holder);
	    		
	    		// If preparation is still pending, onPrepared starts playback instead.
	    		if (mPrepared) 
	    		{
	    		    Log.i("PlayVideo", "start");
	    		    
	    			mMediaPlayer.start();
	    		}
	    	}
	    }
	    else
	    {
	        Log.e("PlayVideo", "surfaceCreated failed");	    	
	    }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.i("PlayVideo", "surfaceDestroyed");
		
		// Clearing the flag stops onPrepared from starting playback without a surface.
		mSurfaceValid = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
	    {
			Log.i("PlayVideo", "pause");
			// Pausing keeps the position, and a later surfaceCreated with mPrepared still true
			// calls start to resume.
			mMediaPlayer.pause();
	    }	
	}
}
