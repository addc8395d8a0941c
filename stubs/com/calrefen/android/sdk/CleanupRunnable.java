// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** A DownloadController runnable that nothing runs. */
final class CleanupRunnable implements Runnable {
	CleanupRunnable(final DownloadController controller) {
	}

	@Override
	public void run() {
	}
}
