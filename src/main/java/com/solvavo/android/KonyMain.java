package com.solvavo.android;

import android.os.Build;

/**
 * The app-wide settings that the widgets read.
 */
public class KonyMain {
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	/**
	 * Mutable globals read by the widgets; the widget tests set these flags and reset them after
	 * each test.
	 */
	public static boolean DEBUG = false;
	public static boolean enableBox2FlexConversion = false;
}
