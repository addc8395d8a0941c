/*
 * Selects which request and result handling DownloadTask.run performs; NONE makes run return
 * without doing anything.
 */
package com.calrefen.android.sdk;

enum DownloadType {
	YUME_DOWNLOADTYPE_NONE,
	YUME_DOWNLOADTYPE_PLAYLIST,
	YUME_DOWNLOADTYPE_BITMAP,
	YUME_DOWNLOADTYPE_ASSET,
	YUME_DOWNLOADTYPE_PFTRACKER,
	YUME_DOWNLOADTYPE_HEAD
}
