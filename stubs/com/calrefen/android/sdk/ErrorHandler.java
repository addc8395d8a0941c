// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;

/** A DownloadController handler that no task is given. */
final class ErrorHandler extends Handler {
	ErrorHandler(final DownloadController controller) {
		super(Looper.getMainLooper());
	}
}
