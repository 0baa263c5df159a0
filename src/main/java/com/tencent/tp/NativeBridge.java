/*
 * Static facade over an ITssNativeMethod implementation that the class initializer loads by name
 * through ReflectionHelper. Each forwarding method checks nativeImpl first, so when loading
 * failed, calls do nothing and the int queries return 0.
 */
package com.tencent.tp;

import java.io.UnsupportedEncodingException;

public class NativeBridge {

	private static ITssNativeMethod nativeImpl = null;

	static {
		// Runs once when the class loads; the loader ReflectionHelper holds at that moment (the
		// newest dex loader or the default one) decides where TssNativeMethodImp is looked up.
		initNative();
	}

	public static void cancelUpdateRootkit() {
		if ( nativeImpl != null )
			nativeImpl.setcancelupdaterootkit();
	}

	public static void setRootkitTipState(int state) {
		if ( nativeImpl != null )
			nativeImpl.setrootkittipstate(state);
	}

	public static void loadConfig(Object obj) {
		if ( nativeImpl != null )
			nativeImpl.loadConfig(obj);
	}

	public static void reportRuntimeInfo(String s) {
		// Swallows the encoding exception, giving callers a variant of sendRuntimeInfo that
		// declares no checked exception.
		try {
			sendRuntimeInfo(s);
		} catch (UnsupportedEncodingException e) {
		}
	}

	public static int getMatchRate(int value) {
		int rate = 0;
		if (nativeImpl != null) {
			rate = nativeImpl.hasMatchRate(value);
		}
		return rate;
	}

	public static void forceExit() {
		if (nativeImpl != null) {
			nativeImpl.forceExit();
		}
	}


	public static void loadTipString(Object obj) {
		if (nativeImpl != null) {
			nativeImpl.loadRootkitTipStr(obj);
		}
	}
	
	public static void sendRuntimeInfo(String s) throws UnsupportedEncodingException {
		if (nativeImpl != null) {
			nativeImpl.onRuntimeInfo(s);
		}
	}

	public static int isToastEnabled() {
		int enabled = 0;
		if (nativeImpl != null) {
			enabled = nativeImpl.isToastEnabled();
		}
		return enabled;
	}

	public static void loadMessageBoxInfo(Object obj) {
		if (nativeImpl != null) {
			nativeImpl.loadMessageBoxInfo(obj);
		}
	}

	public static void sendStringToServer(String s) throws UnsupportedEncodingException {
		if (nativeImpl != null) {
			nativeImpl.sendStringToSvr(s);
		}
	}

	public static int isRootkitRunning() {
		int running = 0;
		if (nativeImpl != null) {
			running = nativeImpl.isRookitRunning();
		}
		return running;
	}

	private static void initNative() {
		if (nativeImpl != null) {
			return;
		}

		try {
			// loadClass2 returns null for an unknown class, and a failing newInstance or cast is
			// caught, so nativeImpl stays null in both cases.
			Class cls = ReflectionHelper.loadClass2("com.tencent.tp.TssNativeMethodImp");
			if (null != cls) {
				nativeImpl = (ITssNativeMethod) cls.newInstance();
			}
		} catch (Exception e) {
		}

		if (nativeImpl != null) {
			return;
		}
	}

}
