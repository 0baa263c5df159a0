package com.tencent.util;

import java.io.File;
import java.util.Vector;

/**
 * Where the game keeps its resources on the device: sSdcardPath is the storage root that
 * ActivityMain sets at start, sdAppRoot the folder under it that mirrors the assets' res/ tree.
 */
public class BaseResUtill {
	public static String sSdcardPath = "";
	public static String sdAppRoot = "/res";

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Deletes every file named in the list.
	 */
	public static void deleteAllFile(Vector<String> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			new File(fileList.get(i)).delete();
		}
	}
}
