package com.solvavo.android;

import android.util.Log;

public class KonyApplication {
	/**
	 * One logger for the whole process; getKonyLoggerInstance always returns this same instance.
	 */
	private static final KonyLogger logger = new KonyLogger();

	public static KonyLogger getKonyLoggerInstance() {
		return logger;
	}

	/**
	 * Writes to android.util.Log; level 0 is an error, any other level is information.
	 */
	public static class KonyLogger {
		public void log(int level, String tag, String message) {
			Log.println(level == 0 ? Log.ERROR : Log.INFO, tag, message);
		}
	}
}
