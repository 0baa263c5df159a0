/*
 * Callback through which a caller receives an integer result code.
 */
package com.tencent.qqgame.qqTexaswvga;

public interface ICallback {
	public void OnNotify(int iCode);	
}
