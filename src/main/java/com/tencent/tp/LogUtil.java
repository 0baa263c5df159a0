package com.tencent.tp;

import android.util.Log;

public class LogUtil {
    
	/**
	 * Pack 4 integers into one uint32; byte4 becomes the highest byte.
	 */
	public static int packInt(int byte1, int byte2, int byte3, int byte4) {
		return ((byte1 & 0xFF) << 16) | ((byte2 & 0xFF) << 8)
				| (byte3 & 0xFF) | ((byte4 & 0xFF) << 24);
	}

    public static void logDebug(String s) {
    	Log.d("tss", s);
    }
}
