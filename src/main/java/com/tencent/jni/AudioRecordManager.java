/*
 * Records microphone PCM to a file and publishes a loudness figure, all through the one instance
 * from getInstance. startAudioRecord first stops and drops every existing item, so at most one is
 * kept; it assigns an id and keeps the new AudioItem only if that item starts. The item's thread
 * reads full buffers, computes loudness from the 16-bit samples, stores it with setVol for getVol
 * to return, and appends the raw bytes to the output file. stopAudioRecord ends recording and
 * empties the list.
 */
package com.tencent.jni;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecordManager {
	private List<AudioItem> mAudioItems;
	private int mGlobalId;
	private int mCurVol;
	
	private static AudioRecordManager amInstance = new AudioRecordManager();
	
	public static AudioRecordManager getInstance() {
		return amInstance;
	}
	
	public void clearAudioRecord() {
		for (int i = 0; i < mAudioItems.size(); i++) {
			mAudioItems.get(i).stopRecord();
		}
		
		mAudioItems.clear();
	}
	
	private final byte[] recvThreadLock = new byte[0];
	
	public AudioRecordManager() {
		mGlobalId = 0;
		mAudioItems = new ArrayList<AudioItem>();
	}
	
	/**
	 * Returns 1, 2 and so on up to 99999; the next call returns 0, and counting then resumes at 1.
	 */
	public int getGobalId() {
		mGlobalId++;
		mGlobalId = mGlobalId % 100000;	
		return mGlobalId;
	}
	
	public class AudioItem {
		private int mId;
		private int mSampleRate;
		private int mChannels;
		private int mBufferSize;
		private int mBuffeerCount;
		private int mAudioInput;
		private int mCallback;
		private int mUserData;
		private audioItemRecvThread mRecvThread;
		private String mStrFileName;
		private FileOutputStream mFout;
		private String mOutputFileName;
		private AudioRecord mAudioRecord;
		
		public int getId() {
			return mId;
		}

		public void setId(int id) {
			mId = id;
		}

		/**
		 * The buffer is the larger of the platform minimum and mBufferSize × mBuffeerCount, for
		 * example 640 × 4 = 2560 bytes; the channel and bit mappings are 1 → mono and 16 → 16-bit.
		 */
		public AudioItem(int mSampleRate, int mChannels, int mBitsPerChannel,
				int mBufferSize, int mBuffeerCount, String mOutputFileName) {
			super();
			this.mBufferSize = mBufferSize;
			this.mBuffeerCount = mBuffeerCount;
			this.mOutputFileName = mOutputFileName;
			
			int intBuffSize = AudioRecord.getMinBufferSize(mSampleRate, mChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
					mBitsPerChannel == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
			
			if(mBufferSize * mBuffeerCount > intBuffSize) {
				intBuffSize = mBufferSize * mBuffeerCount;
			}
			mAudioRecord = new AudioRecord(AudioSource.MIC, mSampleRate,
					mChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					mBitsPerChannel == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
							intBuffSize);
		}
		
		/**
		 * A second call while recording returns 0 and changes nothing; 1 means the recorder
		 * started, the file opened and the reader was launched.
		 */
		public int startRecord() {
			if (mRecvThread != null && mRecvThread.bInputStart) {
				return 0;
			}

			try {
				mAudioRecord.startRecording();
			} catch (Throwable e) {
				Log.e("startRecord", "startRecord Failed");
				mAudioRecord.release(); // the item is not kept, so nothing would release it later
				return 0;
			}
			
			// The output file is truncated; if it cannot be opened, the recorder is released and
			// the start fails.
			try {
				mFout = new FileOutputStream(mOutputFileName, false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mAudioRecord.release();
				return 0;
			}
			
			mAudioRecord.setNotificationMarkerPosition(160);
			Log.e("startRecord", "start thread2");
			mRecvThread = new audioItemRecvThread();
			mRecvThread.bInputStart = true;
			mRecvThread.start();
			return 1;
		}
		
		/**
		 * Clearing the flag and then taking recvThreadLock waits for the reader loop to end. Stop,
		 * release and close share one try, so an exception from an earlier call skips the later
		 * ones and is only logged.
		 */
		public int stopRecord() {
			if ((mRecvThread != null && !mRecvThread.bInputStart) || mRecvThread == null)
				return 0;

			Log.e("startRecord", "stop thread2");
			mRecvThread.bInputStart = false;
			synchronized (recvThreadLock) {
				try {
					mAudioRecord.stop();
					mAudioRecord.release();
					mFout.close();
				} catch (Exception e) {
					Log.e("startRecord", "audioRecord stop error: " + e);
				}
			}
			return 1;
		}
		
		private class audioItemRecvThread extends Thread{
			public volatile boolean bInputStart;

			public audioItemRecvThread() {
			}

			public void run(){
				byte[] tempBuffer = new byte[mBufferSize];
				int bytes_read = 0;
				
				synchronized (recvThreadLock) {
					while(bInputStart){
						bytes_read = mAudioRecord.read(tempBuffer, 0, mBufferSize);
						Log.i("audioItemRecvThread", "thread read " + bytes_read + "bytes");
						if(bytes_read <= 0 || bytes_read > mBufferSize) {
							Log.i("audioItemRecvThread", "continue...");
							continue;
						}
						int nCount = bytes_read;
						while(nCount < mBufferSize && bInputStart) {
							bytes_read = mAudioRecord.read(tempBuffer, nCount, mBufferSize - nCount);
							Log.i("audioItemRecvThread", "while thread read " + bytes_read + "bytes");
							if(bytes_read > 0)
								nCount += bytes_read;
							Log.i("audioItemRecvThread", "buffer:" + tempBuffer + "nCount:"+ nCount + "nCount - bufferSize:"+ (nCount- mBufferSize));
						}
						
						if (mBufferSize <= 0) {
						}
						
						short[] audioSamples  = new short[mBufferSize/2];
						for (int i = 0; i < audioSamples.length; i++) {
							// Samples are little-endian 16-bit: bytes 0x34 then 0x12 decode to
							// 0x1234, which is 4660.
							audioSamples[i] = (short)((tempBuffer[i*2] & 0xFF) | (tempBuffer[2*i+1] & 0xFF) << 8 );
						}
						
						long  total = 0;
						for (int i = 0; i < mBufferSize/2; i++) {
							// Each square is at most 32768², which fits in an int before it is
							// widened into the long total.
							long r =  audioSamples[i]*audioSamples[i];
							if(total + r < total)
							{
								Log.e("AudioRecorder", "caculatePCMAmplitude over flow");
							}
							total += r;
						}
						
						float dResult = total / (mBufferSize/2);
						// The figure is the square root of the sum, not of the mean, so it grows
						// with buffer length: 320 samples of 100 give sqrt(3200000), which is
						// 1788.
						int nResult = (int)Math.sqrt(total);
						AudioRecordManager.getInstance().setVol(nResult);
										
						Log.i("audioItemRecvThread", "thread synchronized start");
						// A buffer cut short by a stop still updates the volume but is not
						// written. A failed write is printed and the loop continues.
						if(bInputStart) {
							try {
								mFout.write(tempBuffer, 0, mBufferSize);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					Log.e("audioItemRecvThread", "exit thread2");
				}
				Log.i("audioItemRecvThread", "thread synchronized end");
			}
		}
	}

	public int getVol() {
		return mCurVol;
	}


	public void setVol(int mCurVol) {
		this.mCurVol = mCurVol;
	}


	/**
	 * Returns the new id, or -1 if the item fails to start; in that case no id is used up and
	 * nothing is kept.
	 */
	public int startAudioRecord(int mSampleRate, int mChannels,
			int mBitsPerChannel, int mBufferSize, int mBuffeerCount,
			String mOutputFileName) {
		clearAudioRecord();

		AudioItem audioItem = new AudioItem(mSampleRate, mChannels,
				mBitsPerChannel, mBufferSize, mBuffeerCount, mOutputFileName);
		int id = -1;
		if ( 1 == audioItem.startRecord()) {		
			id = getGobalId();
			audioItem.setId(id);
			mAudioItems.add(audioItem);
			id = audioItem.getId();
		} else {

			Log.e("startAudioRecord", "startRecord Failed: ");
		}
		
		return id;
	}


	/**
	 * Returns 0 if the id was found and -1 otherwise; either way, clearAudioRecord then stops and
	 * removes every remaining item.
	 */
	public int stopAudioRecord(int id) {
		int i = 0;
		int ret = -1;
		while (i < mAudioItems.size()) {
			AudioItem item = mAudioItems.get(i);
			if (item.getId() == id) {
				ret = 0;

				item.stopRecord();
				mAudioItems.remove(i);
				break;
			}
			i++;
		}
		
		clearAudioRecord();
		
		return ret;
	}
}
