// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.util.Log;

/** The SDK's log, written to android.util.Log under the tag "YuMeSDK". */
final class Logger {
	private static final String TAG = "YuMeSDK";
	private static final Logger instance = new Logger();

	static Logger getInstance() {
		return instance;
	}

	void info(final String message) {
		Log.i(TAG, message);
	}

	void error(final String message) {
		Log.e(TAG, message);
	}
}
