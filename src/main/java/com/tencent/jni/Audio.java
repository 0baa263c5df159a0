/*
 * Connects native code to the microphone and speaker through one shared instance, audioInstance.
 * Capture runs create and then start, whose audioRecvThread fills fixed-size buffers from an
 * AudioRecord and hands each full buffer to audioInputNotifyCallback. Playback runs create and
 * then play, whose audioSendThread has audioOutputNotifyCallback fill a buffer, writes it to a
 * streaming AudioTrack and then sleeps. Each stop clears the worker's volatile flag and then takes
 * the lock the worker holds for its whole loop. Both create methods write the same bufferSize,
 * callback, userdata and audioHandle fields, so the later call's values apply to both directions.
 */
package com.tencent.jni;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Audio {
	/**
	 * The recorder buffer is the larger of the platform minimum and bufferSize × bufferCount; for
	 * example, 640 × 4 requests 2560 bytes. Channel type 1 selects mono and any other value
	 * stereo; 16 bits selects 16-bit PCM and any other value 8-bit. Always returns 1.
	 */
	public int java_ufoAudioInputCreate( int SrcSamplesPerSec, int nChannelType, int bitsPerChannel, int bufferSize, int bufferCount, int notifyCallBack, int userdata, int audioHandle) {
		this.audioHandle = audioHandle;
		callback = notifyCallBack;
		this.userdata = userdata;
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		int intBuffSize = AudioRecord.getMinBufferSize(SrcSamplesPerSec,
				nChannelType == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				bitsPerChannel == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
		if(this.bufferSize * this.bufferCount > intBuffSize) {
			intBuffSize = this.bufferSize * this.bufferCount;
		}
		audioRecord = new AudioRecord(AudioSource.MIC, SrcSamplesPerSec,
				nChannelType == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				bitsPerChannel == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
				intBuffSize);
		
	    return 1;
	}
	
	/**
	 * Returns 0 if a capture thread is still running or if startRecording throws. The handle
	 * argument, not the audioHandle field, is what the thread passes to native code. Each start
	 * needs a fresh create, because stop releases the recorder.
	 */
	public int java_ufoAudioInputStart(int audioInputHandle){
		Log.e("java_ufoAudioInputStart","java_ufoAudioInputStart in java");
		if(thread != null && thread.bInputStart){
			return 0;
		}
		
		// A failed start is refused with 0; no read thread starts.
		try {
			audioRecord.startRecording();
		} catch (Throwable e) {
			Log.e("AudioRecord", "Recording Failed");
			return 0;
		}
		
		Log.e("AudioRecord", "start thread2");
		thread = new audioRecvThread(audioInputHandle);
		thread.bInputStart = true;
		thread.start();
		
		AudioRecordItem audioItem = new AudioRecordItem(audioRecord, thread);
		// Registering with the shared instance's manager means that clearing or stopping there
		// also stops this capture.
		audioInstance.mArInstance.addAudioRecordItem(audioItem);
		
		return 1;
	}
	
	/**
	 * The condition reduces to thread == null || !thread.bInputStart. Entering the synchronized
	 * block waits until the reader leaves its loop, since the reader holds recvThreadLock
	 * throughout.
	 */
	public int java_ufoAudioInputStop(int x) {
		if (thread != null && !thread.bInputStart || thread == null)
			return 0;

		Log.e("AudioRecord", "stop thread2");
		thread.bInputStart = false;
		synchronized (recvThreadLock) {
			try {
				audioRecord.stop();
				audioRecord.release();
			} catch (Exception e) {
				Log.e("AudioEngine", "audioRecord stop error: " + e);
			}
		}
		return 1;
	}

	public int java_ufoAudioOutputCreate(int SrcSamplesPerSec, int nChannelType, int bitsPerChannel, int bufferSize, int bufferCount, int notifyCallBack, int userdata, int audioHandle) {
		trackSampleRate = SrcSamplesPerSec;
		trackChannels = nChannelType;
		trackBPC = bitsPerChannel;
		
		this.audioHandle = audioHandle;
		callback = notifyCallBack;
		this.userdata = userdata;
		this.bufferSize = bufferSize;
		this.bufferCount = bufferCount;
		
		int playBufSize = bufferSize * bufferCount;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SrcSamplesPerSec, nChannelType == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
                : AudioFormat.CHANNEL_CONFIGURATION_STEREO, bitsPerChannel == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
                playBufSize, AudioTrack.MODE_STREAM);
		
		int markerInFrames = 160;
		audioTrack.setNotificationMarkerPosition(markerInFrames);
		Log.e("AudioEngine","maker position:" + audioTrack.getNotificationMarkerPosition());
		audioTrack.setPlaybackPositionUpdateListener(new Playback());
		return 1;
	}
	
	class Playback implements AudioTrack.OnPlaybackPositionUpdateListener {
		@Override
		public void onPeriodicNotification(AudioTrack track) {
			Log.i("AudioEngine", "java onPeriodicNotification start...");
		}

		@Override
		public void onMarkerReached(AudioTrack track) {
		}
	}
	
	public int java_ufoAudioOutputPlay(int audioInputHandle){
	    Log.i("AudioEngine","java_ufoAudioOutputPlay in java");
		if(sendThread != null && sendThread.bOutputStart){
			return 0;
		}
		    
		sendThread = new audioSendThread(audioInputHandle);
		sendThread.bOutputStart = true;
		sendThread.start();
		return 1;
	}
	
	public int java_ufoAudioOutputStop(int x) {
		if (sendThread != null && !sendThread.bOutputStart
				|| sendThread == null)
			return 0;

		Log.e("AudioEngine", "stop thread2");
		sendThread.bOutputStart = false;
		// wait until the send thread has left its write loop
		synchronized (sendThreadLock) {
		}
		// The track is released here, so another create must come before the next play.
		try {
			audioTrack.stop();
			audioTrack.release();
		} catch (Exception e) {
			Log.e("AudioEngine", "stop error: " + e);
		}

		return 1;
	}
	
	public static Audio audioInstance = new Audio();//instance
	public AudioRecordItemManager mArInstance = new AudioRecordItemManager();
	private AudioTrack audioTrack = null;
    private AudioRecord audioRecord = null;
	private int audioHandle;
	private int trackSampleRate;
	private int trackChannels;
	private int trackBPC;
	private int bufferSize;
	private int bufferCount;
	private int callback;
	private int userdata;
	private int playbackObj;
	/**
	 * Zero-length arrays used only as monitors: each worker holds its lock for its entire loop,
	 * and the stop paths take the same lock to wait for that loop to end.
	 */
	private final byte[] sendThreadLock = new byte[0];
	private final byte[] recvThreadLock = new byte[0];
	
    private static boolean s_bInit = false;
	private audioRecvThread thread;
	private audioSendThread sendThread;
	
	public native int ufoChirpSend(byte[] arr);
	
	public native int ufoChirpRecv();
	
	public native int audioOutputNotifyCallback(int audioHandle,int callback,int length,byte[] ptrbuf);
	
	public native int audioInputNotifyCallback(int audioHandle        ,int callback,int length,byte[] ptrbuf);
		
	private class audioRecvThread extends Thread{
		public volatile boolean bInputStart;
		int handle;
		public audioRecvThread(int audioInputHandle){
			handle = audioInputHandle;
		}
		public void run(){
			byte[] tempBuffer = new byte[bufferSize];
			int bytes_read = 0;
			synchronized (recvThreadLock) {
				while(bInputStart){
					bytes_read = audioRecord.read(tempBuffer, 0, bufferSize);
					Log.i("synchronized", "thread read " + bytes_read + "bytes");
					// A failed or out-of-range read is retried at once. A short read is topped up
					// below: with bufferSize 640, reads of 256 and then 384 reach nCount 640 and
					// fire one callback. A top-up cut short by a stop is not delivered.
					if(bytes_read <= 0 || bytes_read > bufferSize) {
						Log.i("synchronized", "continue...");
						continue;
					}
					int nCount = bytes_read;
					while(nCount < bufferSize && bInputStart) {
						bytes_read = audioRecord.read(tempBuffer, nCount, bufferSize - nCount);
						Log.i("synchronized", "while thread read " + bytes_read + "bytes");
						if(bytes_read > 0)
							nCount += bytes_read;
						Log.i("synchronized", "buffer:" + tempBuffer + "nCount:"+ nCount + "nCount - bufferSize:"+ (nCount- bufferSize));
					}
					Log.i("synchronized", "thread synchronized start");
					if(bInputStart)
					    audioInputNotifyCallback(handle, callback,bufferSize, tempBuffer);
				}
				Log.e("ufoAudioInputCreate", "exit thread2");
			}
			Log.i("synchronized", "thread synchronized end");
		}
	}
	
	private class audioSendThread extends Thread{
		public volatile boolean bOutputStart;
		int handle;
		public audioSendThread(int audioInputHandle) {
			handle = audioInputHandle;
		}
		public void run(){
			// Milliseconds per buffer, using 2 bytes per frame as for 16-bit mono: 640 bytes at
			// 16000 Hz gives 640000 / 32000 = 20 ms. The division truncates, and a zero rate
			// throws.
			int splayTime = bufferSize*1000/(trackSampleRate * 2);
			Log.e("AudioEngine","=============splayTime:" + splayTime);
			int bytes_write = 0;
			byte[] tempBuffer = new byte[bufferSize];
			audioTrack.play();
			synchronized (sendThreadLock) {
				while (bOutputStart) {
					audioOutputNotifyCallback(handle, callback, bufferSize, tempBuffer);
	                // Rechecked after the native fill, so a stop requested during the callback
	                // skips the write. An interrupted sleep is only printed, and the loop keeps
	                // going.
	                if(bOutputStart){
	                	bytes_write = 0;
	                	bytes_write = audioTrack.write(tempBuffer, 0, bufferSize);
	                	Log.e("AudioEngine","write size:" + bytes_write);
	                }
	                try {
	    				sleep(splayTime);
	    			} catch (InterruptedException e) {
	    				e.printStackTrace();
	    			}
				}
			}
			Log.e("AudioEngine", "exit thread2");
		}
	}
	
	/**
	 * Pairs a recorder with its reader thread; the id stays -1 until the manager assigns one.
	 * stopRecord mirrors java_ufoAudioInputStop and returns 1 only if the thread was still
	 * running.
	 */
	private class AudioRecordItem {
		private AudioRecord mAudioRecord;
		private audioRecvThread mAudioRecvThread;
		private int mId;
		
		public AudioRecordItem(AudioRecord audioRecord,
							 audioRecvThread audioRecvThread) {
			mAudioRecord = audioRecord;
			mAudioRecvThread = audioRecvThread;
			mId = -1;
		}
		
		public int getId() {
			return mId;
		}
		
		public void setId(int id) {
			mId = id;
		}
		
		public int stopRecord() {
			if (mAudioRecvThread != null && mAudioRecvThread.bInputStart) {
				Log.e("AudioRecord", "stop thread2");
				mAudioRecvThread.bInputStart = false;
				synchronized (recvThreadLock) {
					try {
						mAudioRecord.stop();
						mAudioRecord.release();
					} catch (Exception e) {
						Log.e("AudioEngine", "audioRecord stop error: " + e);
					}
				}
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	public class AudioRecordItemManager {
		private List<AudioRecordItem> mAudioRecordItems;
		private int mGlobalId;
		
		public AudioRecordItemManager() {
			mAudioRecordItems = new ArrayList<AudioRecordItem>();
			mGlobalId = 0;
		}
		
		public int clearAudioRecordItem() {
			int ret = 0;
			for (int i = 0; i < mAudioRecordItems.size(); i++) {
				mAudioRecordItems.get(i).stopRecord();
				ret = 1;
			}
			
			mAudioRecordItems.clear();
			return ret;
		}
		
		public int addAudioRecordItem(AudioRecordItem audioRecordItem) {
			int id = getGlobalId();
			audioRecordItem.setId(id);
			mAudioRecordItems.add(audioRecordItem);
			return id;
		}
		
		/**
		 * Advances the counter modulo 1000000 and returns one more than it. The first call returns
		 * 2; once the counter is 999999, the next call wraps it to 0 and returns 1.
		 */
		public int getGlobalId() {
			mGlobalId++;
			mGlobalId = mGlobalId % 1000000;
			return (mGlobalId + 1);
		}
		
		/**
		 * Returns 0 if the id exists and -1 otherwise, but in both cases every item is stopped and
		 * removed.
		 */
		public int stopRecordById(int id) {
			int nCount = 0;
			int ret = -1;
			while (!(nCount >= mAudioRecordItems.size())) {
				if (mAudioRecordItems.get(nCount).getId() == id) {
					ret = 0;
					break;
				}
				nCount++;
			}
			clearAudioRecordItem();
			return ret;
		}
	}
}
