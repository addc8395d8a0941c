// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import java.io.File;

/** The downloaded assets: each is a file in the downloaded folder, named after its URL. */
final class AssetCache {
	private final String dir;

	AssetCache(final String dir) {
		this.dir = dir;
	}

	/** The last segment of the URL's path, e.g. "a.mp4" for "http://h/x/a.mp4?v=1". */
	static String getFileName(final String url) {
		final int query = url.indexOf('?');
		final String path = query < 0 ? url : url.substring(0, query);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	File getFile(final String url) {
		return new File(dir, getFileName(url));
	}

	boolean isDownloaded(final String url) {
		return getFile(url).exists();
	}
}
