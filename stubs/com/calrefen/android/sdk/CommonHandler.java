// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Gets the results of DownloadController.trackGeneric's tracker hits, and logs them. */
final class CommonHandler extends TrackerHitHandler {
	CommonHandler(final DownloadController controller) {
		super(controller);
	}
}
