// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Logs the results of tracker hits (msg.what 1 error, 2 success, msg.obj the task). */
class TrackerHitHandler extends Handler {
	private final DownloadController controller;

	TrackerHitHandler(final DownloadController controller) {
		super(Looper.getMainLooper());
		this.controller = controller;
	}

	@Override
	public void handleMessage(final Message msg) {
		final DownloadTask task = (DownloadTask) msg.obj;  // null for 0 = start
		if (msg.what == 2) {
			controller.logger.info("Tracker hit: " + task.url);
		} else if (msg.what == 1) {
			controller.logger.error("Tracker hit failed (" + task.statusCode + "): " + task.url);
		}
	}
}
