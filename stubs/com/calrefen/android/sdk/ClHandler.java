// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Gets the results of DownloadController.trackFilled's tracker hits, and logs them. */
final class ClHandler extends TrackerHitHandler {
	ClHandler(final DownloadController controller) {
		super(controller);
	}
}
