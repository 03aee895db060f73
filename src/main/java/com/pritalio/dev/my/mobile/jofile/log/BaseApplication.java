/*
 * Holds a static debug switch that turns Dlog output on or off.
 */
package com.pritalio.dev.my.mobile.jofile.log;

public class BaseApplication {

	public static boolean DEBUG = true;
}
