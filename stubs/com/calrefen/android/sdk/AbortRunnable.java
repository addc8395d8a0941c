// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import java.util.ArrayList;
import java.util.HashMap;

/** Run by DownloadController.abortDownloads on its own thread: cancels the active downloads. */
final class AbortRunnable implements Runnable {
	private final DownloadController controller;

	AbortRunnable(final DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		cancelAll(controller, controller.activeMap, controller.activeList);
	}

	/** Empties the map and its list, then cancels the tasks the map held. */
	static void cancelAll(final DownloadController controller, final HashMap<String, DownloadTask> map, final ArrayList<String> list) {
		final ArrayList<DownloadTask> tasks;
		synchronized (controller) {
			tasks = new ArrayList<DownloadTask>(map.values());
			map.clear();
			list.clear();
		}
		for (final DownloadTask task : tasks) {
			task.cancel();
		}
	}
}
