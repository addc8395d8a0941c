/*
 * A timer task that re-queues a failed DownloadTask, logging first for head and asset types.
 */
package com.calrefen.android.sdk;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
	private DownloadTask task;

	RetryTask(final DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (task.config != null) {
			if (task.config.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				task.logger.info("Retrying Content Length Req: " + task.url);
			} else if (task.config.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
				task.logger.info("Retrying Download: " + task.url);
			}
		}

		// Cancelling first lets a later failure start a new timer, and retryCount advances toward
		// maxRetries.
		task.cancelRetryTimer();
		task.retryCount++;
		DownloadManager.getInstance().addTask(task);  // Restart task
	}
}
