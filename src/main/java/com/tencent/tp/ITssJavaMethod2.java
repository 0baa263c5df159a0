package com.tencent.tp;

/**
 * A Java method the protection library calls with a text command; the result is the method's status.
 */
public interface ITssJavaMethod2
{
	public int sendCmd( String cmd );
}
