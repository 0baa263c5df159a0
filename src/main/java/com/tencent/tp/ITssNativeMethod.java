package com.tencent.tp;

import java.io.UnsupportedEncodingException;

/**
 * The native protection library as NativeBridge calls it; NativeBridge loads the implementation
 * by name.
 */
public interface ITssNativeMethod
{
	public void setcancelupdaterootkit();

	public void setrootkittipstate( int state );

	public void loadConfig( Object obj );

	public int hasMatchRate( int value );

	public void forceExit();

	public void loadRootkitTipStr( Object obj );

	public void onRuntimeInfo( String s ) throws UnsupportedEncodingException;

	public int isToastEnabled();

	public void loadMessageBoxInfo( Object obj );

	public void sendStringToSvr( String s ) throws UnsupportedEncodingException;

	public int isRookitRunning();
}
