/*
 * Drives a video player from its surface's lifecycle and reports each change to
 * GLThread.ufoVideoCallback with the player's video id. surfaceCreated sizes the surface to the
 * display, lifts it above the GL view and prepares the player, which onPrepared then starts.
 * surfaceDestroyed saves the position, pauses, then resets and releases the player. The next
 * surfaceCreated builds a copy, which onPrepared seeks back to the saved position. Completion or
 * error removes the surface from its parent and drops the player.
 */
package com.tencent.jni;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;

class MyVideoCallback implements
    SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, 
    MediaPlayer.OnErrorListener {
    private ActivityMain mActivity;
    private MyVideoMediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    /**
     * Set when the surface is lost mid-playback; onSeekComplete clears it once the rebuilt player
     * has seeked back.
     */
    private boolean mPaused;
    private boolean mCompleted;
    /**
     * Position in milliseconds, saved in surfaceDestroyed and restored in onPrepared.
     */
    private int mCurrentPosition;

    public MyVideoCallback(ActivityMain activity, SurfaceView surfaceView, MyVideoMediaPlayer mp) {
        mMediaPlayer = mp;
        mActivity = activity;
        mSurfaceView = surfaceView;
        mPaused = false;
        mCompleted = false;
        mCurrentPosition = 0;
        mSurfaceView.setClickable(true);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Log.e("111111111", "onBufferingUpdate");
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.e("111111111", "onCompletion");
        // Nulling the player makes later surface callbacks leave it alone.
        mCompleted = true;
        ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
        GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_FINISH);
        mMediaPlayer = null;
    }
    
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("MyVideoCallback::onError", "onError what = " + what + ", extra = " + extra);
        GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_ERROR);
        ((ViewGroup)mSurfaceView.getParent()).removeView(mSurfaceView);
        if (null != mMediaPlayer) {
            mMediaPlayer = null;
        }
        // The error is handled here: true keeps MediaPlayer from also calling onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (null != mMediaPlayer) {
            Log.e("111111111", "onPrepared");
            // On the resume path the rebuilt player starts and seeks to the saved position.
            // VIDEO_START is reported only for a first start.
            if (mPaused) {
                mMediaPlayer.start();
                mMediaPlayer.seekTo(mCurrentPosition);
            } else {
                mMediaPlayer.start();
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_START);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Log.e("111111111", "onSeekComplete");
        mMediaPlayer.start();
        // A seek that finishes a resume only clears mPaused; any other seek completion is reported
        // as VIDEO_REPEAT.
        if(mPaused) {
            mPaused = false;
        } else {
            GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_REPEAT);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
       
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        holder.setFixedSize(dm.widthPixels, dm.heightPixels);
        mSurfaceView.setZOrderMediaOverlay(true);
        mActivity.getGLSurfaceView().setZOrderMediaOverlay(false);
        if (null != mMediaPlayer) {
            // On a first start the existing player is prepared, so its data source must already be
            // set. Only a surface lost while paused and not completed takes the rebuild path.
            if(!mPaused || mCompleted) {
                Log.e("111111111", "surfaceCreated by start");
                mMediaPlayer.prepareAsync();
            } else {
                // the old player was released when the surface went away, so rebuild it
                Log.e("111111111", "surfaceCreated by resumed");
                MyVideoMediaPlayer rebuilt = new MyVideoMediaPlayer();
                rebuilt.mSurfaceView = mSurfaceView;
                rebuilt.setVolume(mMediaPlayer.getVolumeLeft(), mMediaPlayer.getVolumeRight());
                rebuilt.setCircleMode(mMediaPlayer.getCirleMode());
                rebuilt.setFilePathOrUri(mActivity, mMediaPlayer.getFilePathOrUri());
                rebuilt.setVideoId(mMediaPlayer.getVideoId());
                // Swaps the map entry under this video id, so code that reaches the player through
                // the interface gets the rebuilt one.
                mActivity.getJNIInterface().mMediaPlayerVideo.remove(mMediaPlayer.getVideoId());
                mActivity.getJNIInterface().mMediaPlayerVideo.put(mMediaPlayer.getVideoId(), rebuilt);
                mMediaPlayer = rebuilt;
                mMediaPlayer.prepareAsync();
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_RESUME);
            }
            // Listeners, display and stream type are applied to whichever player is current,
            // because a rebuilt player has none of them.
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceView.setZOrderMediaOverlay(false);
        mActivity.getGLSurfaceView().setZOrderMediaOverlay(true);
        if (null != mMediaPlayer) {
            if(!mCompleted) {
                Log.e("111111111", "surfaceDestroyed by paused");
                // The position is read before pause and release, since the player cannot report it
                // after release.
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
                mPaused = true;
                GLThread.ufoVideoCallback(mMediaPlayer.getVideoId(), JNIInterface.VIDEO_PAUSE);
            } else {
                Log.e("111111111", "surfaceDestroyed by completed");
            }
            // The player is released even when paused, so the next surfaceCreated must rebuild it
            // from the saved getters.
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
    }
    
    
}
