/*
 * Application entry point that, after the framework's own setup, passes itself, its package name
 * twice and a fixed label string to GpaI.Ginit.
 */
package com.pritalio.dev.my.mobile.jofile;

import android.support.multidex.MultiDexApplication;

import com.gpaad.util.GpaI;

public class MainApplication extends MultiDexApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		GpaI.Ginit(this,getPackageName(), "파일조",getPackageName());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
