// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Gets the results of DownloadController.trackUnfilled's tracker hits, and logs them. */
final class AdHandler extends TrackerHitHandler {
	AdHandler(final DownloadController controller) {
		super(controller);
	}
}
