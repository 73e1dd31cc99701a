/*
 * Forwards debug messages under one tag and drops them unless JNI.mDebugBuild is true.
 */
package com.valvitec.lonelytree.full;

/**
 * The wallpaper's debug log: written through android.util.Log only while the library reports a
 * debug build.
 */
public final class Log
{
	private static final String TAG = "LonelyTree";

	public static void d(String message)
	{
		if (JNI.mDebugBuild)
		{
			android.util.Log.d(TAG, message);
		}
	}
}
