/*
 * Debug-only wrappers over android.util.Log that prefix each message with the calling file and
 * method, and log nothing unless BaseApplication.DEBUG is true.
 */
package com.pritalio.dev.my.mobile.jofile.log;

import android.util.Log;

public class Dlog {

	static final String TAG = "yesfile";

	public static final void e(String msg) {
		if (BaseApplication.DEBUG) {
			Log.e(TAG, buildLogMsg(msg));
		}
	}

	public static final void w(String msg) {
		if (BaseApplication.DEBUG) {
			Log.w(TAG, buildLogMsg(msg));
		}
	}

	public static final void i(String msg) {
		if (BaseApplication.DEBUG) {
			Log.i(TAG, buildLogMsg(msg));
		}
	}

	/**
	 * The only level that takes a caller-supplied tag; the others use TAG.
	 */
	public static final void d(String tag, String msg) {
		if (BaseApplication.DEBUG) {
			Log.d(tag, buildLogMsg(msg));
		}
	}

	public static final void v(String msg) {
		if (BaseApplication.DEBUG) {
			Log.v(TAG, buildLogMsg(msg));
		}
	}

	public static String buildLogMsg(String message) {
		// Frame 4 skips the stack-walking frames, this method and the level method, to reach the
		// code that called Dlog.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		StringBuilder sb = new StringBuilder();

		sb.append("[");
		// For example, a call from Foo.java in run() with "hi" yields "[Foo::run]hi".
		sb.append(ste.getFileName().replace(".java", ""));
		sb.append("::");
		sb.append(ste.getMethodName());
		sb.append("]");
		sb.append(message);

		return sb.toString();
	}
}
