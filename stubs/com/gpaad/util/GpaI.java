/*
 * Stand-in for the gpaad ad SDK, which no package registry serves. It shows no ads: it only keeps
 * what the app hands it, so a run can see that the app started it.
 */
package com.gpaad.util;

import android.content.Context;

public class GpaI
{
	public static Context context;
	public static String appId;
	public static String appName;
	public static String packageName;

	public static void Ginit(Context context, String appId, String appName, String packageName)
	{
		GpaI.context = context;
		GpaI.appId = appId;
		GpaI.appName = appName;
		GpaI.packageName = packageName;
	}
}
