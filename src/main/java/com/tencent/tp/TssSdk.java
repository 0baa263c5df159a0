package com.tencent.tp;

import android.content.Context;

public class TssSdk
{
	/**
	 * Id given to the latest initialize; null before the first one.
	 */
	static String id = null;

	/**
	 * Keeps the context for TssSdkRuntime, which gives ReflectionHelper the app's data folder from it,
	 * and keeps the id.
	 */
	public static void initialize( Context context, String id )
	{
		TssSdkRuntime.appContext = context;
		TssSdk.id = id;
	}
}
