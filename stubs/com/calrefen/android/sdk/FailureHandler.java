// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Run by DownloadController.abortCl on its own thread: cancels the content-length (HEAD) requests. */
final class FailureHandler implements Runnable {
	private final DownloadController controller;

	FailureHandler(final DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		AbortRunnable.cancelAll(controller, controller.clMap, controller.clList);
	}
}
