/*
 * Reports device memory sizes in bytes. getTotalMemory asks ActivityManager first and falls back
 * to parsing the first line of /proc/meminfo, caching the first non-zero answer in a static field
 * so later calls skip both lookups. getAvailMemory queries ActivityManager again on every call.
 * Each helper catches its own exceptions, logs its value in megabytes and returns 0 on failure, so
 * 0 is the shared "unknown" value.
 */
package com.tencent.sylebex.device;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfo {
	/**
	 * Zero means not yet known; once a lookup yields a non-zero size it is kept for the life of
	 * the process.
	 */
	private static long totalMemory = 0;
	
	public static long getTotalMemory(Context context) {
		if (totalMemory == 0) {
			totalMemory = getSystemTotalMemory(context);
		}
		// Runs when the ActivityManager path returned 0, for example below API 16 where the query
		// is skipped, or when the query threw.
		if (totalMemory == 0) {
			totalMemory = getTotalMemoryFromFile();
		}
        return totalMemory;
    }
	
	/**
	 * Total size of the data partition as block count times block size; 1,000,000 blocks of 4096
	 * bytes give 4,096,000,000. Returns 0 below API 18, where the long-returning StatFs getters
	 * used here do not exist.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long getSDTotalMemory() {
        long total = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
	        try{
	        	File path = Environment.getDataDirectory(); 
	        	StatFs stat = new StatFs(path.getPath());
	        	long blockSize = stat.getBlockSizeLong();
	        	long blockCount = stat.getBlockCountLong();
	            long availableBlocks = stat.getAvailableBlocksLong();
	            long availableSize = availableBlocks * blockSize;
	            total = blockCount * blockSize;
	            Log.i("TotolSDMemory", "StatFs AvailableSize:" + availableSize / 1024 / 1024 + "M, TotalSize:" + total / 1024 / 1024 + "M");
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }
        return total;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static long getSystemTotalMemory(Context context) {
        long total = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	        try{
	        	// A null context throws here, and the catch leaves the result at 0.
	        	ActivityManager activityManager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	            activityManager.getMemoryInfo(memoryInfo);
	            total = memoryInfo.totalMem;
	            Log.i("TotolMemory", "ACTIVITY AvailableSize:" + memoryInfo.availMem / 1024 / 1024 + "M, TotalSize:" + total / 1024 / 1024 + "M, Threshold:" + memoryInfo.threshold / 1024 / 1024 + "M");
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }
        return total;
	}
	
	private static long getTotalMemoryFromFile() {
        long memTotal = 0;
        
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
                String path = "/proc/meminfo";
                fileReader = new FileReader(path);
                bufferedReader = new BufferedReader(fileReader, 8192);
                String firstLine = bufferedReader.readLine();
                // The first line of /proc/meminfo normally reads like "MemTotal:   3844504 kB", so
                // splitting on whitespace gives ["MemTotal:", "3844504", "kB"] and fields[1] holds
                // kilobytes; multiplying by 1024L makes the product a long, so 3,844,504 kB
                // becomes 3,936,772,096 bytes.
                String[] fields = firstLine.split("\\s+");
                for (String num : fields) {
                        Log.i(firstLine, num + "\t");
                }
                // convert from kb to b
                memTotal = Integer.valueOf(fields[1]) * 1024L;// 获得系统总内存;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
        	// Each reader is closed behind its own null check, so a failure while opening either
        	// one still closes whatever was opened.
        	if(bufferedReader != null) {
        		try {
        			bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(fileReader != null) {
        		try {
        			fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        
        Log.i("TotolMemory", "/proc/meminfo TotalSize:" + memTotal / 1024 / 1024 + "M");
        return memTotal;
	}
	
	/**
	 * Available memory changes over time, so unlike the total it is not cached; returns 0 if the
	 * query throws.
	 */
	public static long getAvailMemory(Context mContext) {
		long availMemory = 0;
		try {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            availMemory = mi.availMem;
            Log.i("AvailMemory", "AvailMemory:" + availMemory / 1024 / 1024 + "M");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return availMemory;
	}
}
