// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** Gets the results of DownloadController.trackHit's tracker hits, and logs them. */
final class AssetHandler extends TrackerHitHandler {
	AssetHandler(final DownloadController controller) {
		super(controller);
	}
}
