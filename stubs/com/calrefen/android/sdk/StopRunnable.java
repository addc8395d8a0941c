// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Run by DownloadController.abortCommon on its own thread: cancels the common downloads. */
final class StopRunnable implements Runnable {
	private final DownloadController controller;

	StopRunnable(final DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		AbortRunnable.cancelAll(controller, controller.commonMap, controller.commonList);
	}
}
