/*
 * Runnable that calls TssSdk.initialize with the runtime app context and the id given at
 * construction.
 */
package com.tencent.tp;

class SdkInitTask implements Runnable {

	private String hexString = null;
	
	public SdkInitTask( String id ) {
		hexString = id;
	}
	
	@Override
	public void run()
	{
		TssSdk.initialize( TssSdkRuntime.getAppContext(), hexString );
	}
}
