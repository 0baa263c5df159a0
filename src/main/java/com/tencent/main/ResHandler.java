/*
 * Copies bundled asset files into an application directory on external storage, then deletes
 * existing files there that the copy did not rewrite. startCopyRes posts a start message, and
 * handleMessage then shows an optional progress dialog and starts a worker thread. Depending on
 * the constructor flag, the worker runs either the full "res" copy or only the script subtree.
 * During the copy, shared counters drive progress messages back to this handler and percent
 * reports to GLThread. A start request that arrives while a copy is running only reports that the
 * copy is in progress.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.gles.GLThread;
import com.tencent.jni.JNIInterface;
import com.tencent.util.BaseResUtill;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

/*
 *该类主要实现：
 * 1.将assets中的文件拷贝到SD卡应用目录下
 * */ 
public class ResHandler extends Handler {
	private static final String str_cn_res_init = "正在努力搬运资源...";
	private static final String str_cn_sdcard_error_status = "请检查SD卡是否正常， 如果多次重新运行还是出错，建议您重启一下手机。 ";
	private static final String str_cn_btn_ok = "确定";

	/**
	 * Message codes for this handler. The error paths also reuse the create code on a separate
	 * main-looper handler, only to trigger their error dialog.
	 */
	private static final int WHAT_Progress_Create = 1;
	private static final int WHAT_Progress_Update = 2;
	private static final int WHAT_Progress_Close_Copy = 3;

	/**
	 * A 32 KB copy buffer reused by every copyFile call, so one instance must not copy on two
	 * threads at once.
	 */
	private byte[] buffer = new byte[1024 * 32];
	private Activity activity;

	private ProgressDialog mProgressDialog;

	/**
	 * Accumulated milliseconds spent listing and copying assets, used only in log output.
	 */
	private int listTime = 0;
	private int copyTime = 0;

	//进度条
	private int fileCounter = 0;
	/**
	 * Used as the divisor for percent; copyFile replaces a zero here with 1 before dividing.
	 */
	private int totalFileCount = 1;
	private int percent = 0;
	/**
	 * Set when a start message launches the worker and cleared by the close message; it is read
	 * and written only in handleMessage.
	 */
	private boolean mHasResCopyStarted = false;
	/**
	 * When true, the worker copies only the script directory instead of all of "res".
	 */
	private boolean mHasReadFromAssets = false;
	
	
	public ResHandler(Activity activity,boolean hasReadFromAssets) {
		super();
		this.activity = activity;
		this.mHasReadFromAssets = hasReadFromAssets;
	}

	/**
	 * 将assets下assetDir目录的内容，copy到deviceDir目录下
	 */
	public void copyAssetDirToSdCard(String assetDir, String deviceDir,
			Vector<String> removeList) {

		// 在assets目录下，查找所有的文件或者目录
		String[] files = listAssetFiles(assetDir);

		// listAssetFiles returns null after an IOException, so this branch is skipped silently.
		if (files == null) {
			return;
		}

		// 遍历操作
		for (int i = files.length - 1; i >= 0; i--) {
			String source = assetDir + "/" + files[i];
			String copeTo = deviceDir + "/" + files[i];
			// copyFile returns false when opening the path as a file throws, which this loop
			// treats as a directory and recurses into.
			boolean copy = copyFile(source, copeTo, removeList);
			if (!copy) {
				// 当复制失败，认为是目录
				copyAssetDirToSdCard(source, copeTo, removeList);
			}
		}
	}

	public void copyAllResToSDCard() {
		try {
			String saveDir = BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot;
			System.out.println("appRootDir=" + saveDir);

			long beginScan = System.currentTimeMillis();
			// 1、读取 appRootDir 目录下的所有文件， 路径
			Vector<String> removeList = new Vector<String>();
			// Collects the path of every file already present. copyFile removes each path it
			// rewrites, so whatever remains afterwards is stale.
			scanDir(new File(saveDir), removeList);

			// 2、将res内的文件拷贝到 appRootDir目录下
			long beginCopy = System.currentTimeMillis();
			System.out.println("scan All old Files. cost:"
					+ (beginCopy - beginScan) + " fileList:"
					+ removeList.size() + " dir:" + saveDir);

			// getFileCount counts directory entries as well as files, while fileCounter counts
			// only copyFile calls that return true.
			totalFileCount = getFileCount("res");
			// Counters are reset here so that progress and timing start from zero for this run.
			copyTime = 0;
			listTime = 0;
			fileCounter = 0;
			copyAssetDirToSdCard("res", saveDir, removeList);

			long copyEnd = System.currentTimeMillis();
			System.out.println("CopyAllResToSDCard. cost:" + (copyEnd-beginCopy)+" timeCount:" + copyTime
					+ " AssetlistTime:" + listTime + " removeList:"
					+ removeList.size());

			// 3、清除res内部存储的无用文件
			if (removeList.size() > 0) {
				// Deletes only files that existed before the copy and whose paths matched no
				// copied destination.
				BaseResUtill.deleteAllFile(removeList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Runs on the main thread because it builds a dialog. Its button finishes the activity
			// and kills the process.
			new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message message) {
					if (message.what == WHAT_Progress_Create) {
						new AlertDialog.Builder(activity)
								.setMessage(str_cn_sdcard_error_status)
								.setPositiveButton(str_cn_btn_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int etWhich) {
												activity.finish();
												android.os.Process
														.killProcess(android.os.Process
																.myPid());
											}
										}).create().show();
					}
				}
			}.sendEmptyMessage(WHAT_Progress_Create);

		}
	}
	
	public void copyConfigToSDCard(){
		try {
			
			String saveDir = BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot;
			long beginScan = System.currentTimeMillis();
			// 1、读取 appRootDir 目录下的所有文件， 路径
			Vector<String> removeList = new Vector<String>();
			scanDir(new File(saveDir+"/qqTexas"), removeList);

			// 2、将res内的文件拷贝到 appRootDir目录下
			long beginCopy = System.currentTimeMillis();
			System.out.println("scan All old Files. cost:"
					+ (beginCopy - beginScan) + " fileList:"
					+ removeList.size() + " dir:" + saveDir);

			// The progress total counts only the script subtree, because that is all this method
			// copies.
			totalFileCount = getFileCount("res/qqTexas/ScreenSize.1136x640/Script");
			copyTime = 0;
			listTime = 0;
			fileCounter = 0;
			copyAssetDirToSdCard("res/qqTexas/ScreenSize.1136x640/Script", saveDir+"/qqTexas/ScreenSize.1136x640/Script", removeList);

			long copyEnd = System.currentTimeMillis();
			System.out.println("CopyConfigToSDCard. cost:" + (copyEnd-beginCopy)+" timeCount:" + copyTime
					+ " AssetlistTime:" + listTime + " removeList:"
					+ removeList.size());

			// 3、清除res内部存储的无用文件
			if (removeList.size() > 0) {
				BaseResUtill.deleteAllFile(removeList);
			}			
		}  catch (Exception e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message message) {
					if (message.what == WHAT_Progress_Create) {
						new AlertDialog.Builder(activity)
								.setMessage(str_cn_sdcard_error_status)
								.setPositiveButton(str_cn_btn_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int etWhich) {
												activity.finish();
												android.os.Process
														.killProcess(android.os.Process
																.myPid());
											}
										}).create().show();
					}
				}
			}.sendEmptyMessage(WHAT_Progress_Create);

		}
	}

	/**
	 * Returns null if listing fails. Each call adds its elapsed time to listTime.
	 */
	public String[] listAssetFiles(String path) {
		String[] files = null;
		try {
			long beging = System.currentTimeMillis();
			files = activity.getAssets().list(path);
			listTime += (int) (System.currentTimeMillis() - beging);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}

	public boolean copyFile(String oldPath, String newPath,
			Vector<String> removeList) {
		InputStream in = null;
		OutputStream bos = null;
		OutputStream fos = null;
		try {
			in = null;
			bos = null;
			fos = null;
			long beging = System.currentTimeMillis();
			in = activity.getAssets().open(oldPath);
			// An asset with nothing available is not written, yet it still counts toward progress
			// and returns true.
			if (in != null && in.available() > 0) {
				File file = new File(newPath);
				if (!file.exists()) {
					if (file.getParentFile() != null
							&& !file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					// Failure to create the file is ignored here. The FileOutputStream below then
					// throws, and this method returns false.
					try {
						file.createNewFile();
					} catch (Exception ex) {
						// sdcard异常
						ex.getStackTrace();
					}
				}

				try {
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					int byteCount = 0;
					while ((byteCount = in.read(buffer)) != -1) {
						bos.write(buffer, 0, byteCount);
					}
					// Removing the destination path keeps the freshly written file out of the
					// final deletion.
					removeList.remove(newPath);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

			}
			copyTime += (int) (System.currentTimeMillis() - beging);
			fileCounter++;
			// Progress is reported on counts 1, 6, 11 and so on. For example, with fileCounter 6
			// and totalFileCount 40, percent is 6/40*100 = 15.
			if(fileCounter % 5 == 1){
				if(totalFileCount == 0){
					totalFileCount = 1;
				}
				// Clamping to totalFileCount keeps percent at or below 100.
				percent = fileCounter > totalFileCount ? totalFileCount : fileCounter;
				percent = (int) (((float)(percent) / totalFileCount) * 100);
				sendEmptyMessage(WHAT_Progress_Update);
				//通知qqTexas lib
				GLThread.ufoGeneralPlatformRequestComplete(JNIInterface.Key_UnzipRes_Percent,ByteBuffer.allocate(4).putInt(percent).array());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The input and both output streams are closed whatever happened. Closing bos flushes
			// its buffered bytes to fos.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reached when opening the asset or any later step throws outside the inner write block.
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == WHAT_Progress_Create) {
			Log.i("ResHandle", "[handleMessage]");
			Bundle params = msg.getData();
			boolean forceCopy = params.getBoolean("forceCopy");
			boolean shouldShowProgress = params
					.getBoolean("shouldShowProgress");
			// This guard keeps a second start request from launching another worker while one is
			// running.
			if(!this.mHasResCopyStarted){
				mHasResCopyStarted = true;
				
				// 显示进度
				if (shouldShowProgress) {
					mProgressDialog = ProgressDialog.show(activity, null,
							getProgressString(0));
				} else {
					mProgressDialog = null;
				}
				
				//启动拷贝资源线程
				new Thread() {
					public void run() {
						if(mHasReadFromAssets){
							copyConfigToSDCard();
						}else{
							copyAllResToSDCard();
						}
						// The copy methods catch their own exceptions, so the close message and
						// the finish report are sent even after a failed copy.
						sendEmptyMessage(WHAT_Progress_Close_Copy);
						GLThread
								.ufoGeneralPlatformRequestComplete(
										JNIInterface.Key_UnzipRes_Finish,
										null);
					}
				}.start();
			}else{
				  
				// A repeat request during a copy only tells the native side that unpacking is
				// still in progress.
				GLThread
				.ufoGeneralPlatformRequestComplete(
						JNIInterface.Key_UnzipRes_InProgress,
						null);
			}

		} else if (msg.what == WHAT_Progress_Close_Copy) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Clearing the flag allows a later start request to run a new copy.
			mHasResCopyStarted = false;
		} else if (msg.what == WHAT_Progress_Update) {
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(getProgressString(percent));
			}
		}
	}

	public String getProgressString(int percent) {
		StringBuffer bffer = new StringBuffer();
		bffer.append(str_cn_res_init);
		bffer.append("(");
		// Single-digit values are zero-padded, so 5 becomes "(05%)".
		if (percent < 10) {
			bffer.append("0");
		}
		bffer.append(percent).append("%").append(")");
		return bffer.toString();
	}

	/**
	 * Walks the tree depth-first and adds file paths only. A missing or empty directory adds
	 * nothing.
	 */
	public void scanDir(File dir, Vector<String> fileList) {
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						scanDir(files[i], fileList);
					}
				}
			} else {
				fileList.add(dir.getPath());
			}
		}
	}

	public void exception() {

	}

	/**
	 * The message goes to this handler's own looper, where handleMessage does the actual start.
	 */
	public void startCopyRes(boolean shouldShowProgress, boolean forceCopy) {
		Log.i("ResHandle", "[startCopyRes] shouldShowProgress="+shouldShowProgress+",forceCopy="+forceCopy);
		Bundle bundle = new Bundle();
		bundle.putBoolean("shouldShowProgress", shouldShowProgress);
		bundle.putBoolean("forceCopy", forceCopy);
		Message msg = new Message();
		msg.what = WHAT_Progress_Create;
		msg.setData(bundle);
		sendMessage(msg);
	}

	/**
	 * Names without a dot are treated as directories and listed recursively, and the directories
	 * themselves are counted. For example, "a.png" plus "sub" containing "b.png" gives 2 + 1 = 3.
	 */
	public int getFileCount(String path){
		int count = 0;
		String[] files = listAssetFiles(path);
		if(files != null){
			count += files.length;
			for(int i = 0;i < files.length;++i){
				String newPath = path+"/"+files[i];
				if(!files[i].contains(".")){
					count += getFileCount(newPath);
				}
				
			}
		}
		return count;
	}
}
