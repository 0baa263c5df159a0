package com.tencent.tp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class TssSdkRuntime
{
	/**
	 * Set by TssSdk.initialize; null before it.
	 */
	static Context appContext = null;

	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * Package info of the app the SDK was initialized with; null before initialize or when the
	 * package cannot be found.
	 */
	public static PackageInfo getPackageInfo()
	{
		if ( appContext == null )
			return null;

		try
		{
			return appContext.getPackageManager().getPackageInfo( appContext.getPackageName(), 0 );
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			return null;
		}
	}
}
