/*
 * Extends the platform media player so it remembers its source path, volumes, looping flag and an
 * integer video id. These can be read back to build an equal player after the old one is released.
 * Sources are looked up in the app assets first, then on disk. A flag records whether this class
 * paused playback, so pause, resume, start and stop skip calls that would not change the state.
 */
package com.tencent.jni;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class MyMediaPlayer extends MediaPlayer {
    private String mFilePathOrUri;
    private boolean mHasPaused;
    private boolean mCircleMode;
    private float mLeftVolume;
    private float mRightVolume;
    private int      mVideoId;

    public MyMediaPlayer() {
        super();
        mHasPaused = false;
        mLeftVolume = 1.0f;
        mRightVolume = 1.0f;
        mVideoId = 0;
        mCircleMode = false;
    }

    /**
     * Returns the value last passed to setCircleMode, false until then.
     */
    public boolean getCirleMode() {
        return mCircleMode;
    }

    public String getFilePathOrUri() {
        return mFilePathOrUri;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public float getVolumeLeft() {
        return mLeftVolume;
    }

    public float getVolumeRight() {
        return mRightVolume;
    }

    /**
     * mHasPaused marks a pause of playback that was playing, so resume only restarts playback that
     * this class paused.
     */
    @Override
    public void pause() {
        if (!mHasPaused) {
            if (isPlaying()) {
                super.pause();
                mHasPaused = true;
            }
        }
    }

    /**
     * Restarts only after a pause made by pause(). The flag is cleared even when playback is
     * already running again.
     */
    public void resume() {
        if (mHasPaused) {
            if (!isPlaying())
                super.start();
            mHasPaused = false;
        }
    }

    public void setCircleMode(boolean enable) {
        super.setLooping(enable);
        mCircleMode = enable;
    }

    /**
     * Returns true once a source is set. For "/a.ogg" the asset "a.ogg" is tried, then the file
     * "/a.ogg"; false means neither exists or setting the source failed. The path must be
     * non-empty, because charAt(0) throws on an empty string and that exception is not caught
     * here.
     */
    public boolean setFilePathOrUri(Context context, String path) {
        boolean bRet = true;

        try {
            AssetFileDescriptor aFd;

            try{
                // try the assets first, then fall back to a file on disk
                if (path.charAt(0) == '/') {
                    aFd = context.getAssets().openFd(path.substring(1));
                } else {
                    aFd = context.getAssets().openFd(path);
                }
                // The descriptor is closed whether or not the source is set; setDataSource keeps its
                // own reference.
                try {
                    super.setDataSource(aFd.getFileDescriptor(), aFd.getStartOffset(), aFd.getLength());
                } finally {
                    aFd.close();
                }
                // Keeps the path as given, leading slash included, so a rebuilt player repeats the
                // same lookup.
                mFilePathOrUri = path;
            } catch (FileNotFoundException e) {
                File file = new File(path);
                if (file.exists()) {
                    super.setDataSource(path);
                    mFilePathOrUri = path;
                } else
                    bRet = false;
            } catch (IOException e) {
                e.printStackTrace();
                bRet = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bRet = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            bRet = false;
        } catch (IOException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    public void setVideoId(int id) {
        mVideoId = id;
    }

    @Override
    public void setVolume(float left, float right) {
        super.setVolume(left, right);
        mLeftVolume = left;
        mRightVolume = right;
    }

    @Override
    public void start() {
        if (!isPlaying()) {
            super.start();
            // Clearing the flag stops a later resume from acting on playback started directly.
            mHasPaused = false;
        }
    }

    @Override
    public void stop() {
        // Stops when playing or when this class paused it; a player that was never started is left
        // alone.
        if (isPlaying() || mHasPaused) {
            super.stop();
            mHasPaused = false;
        }
    }
}
