/*
 * Holds the request kind and ad block type that a DownloadTask runs with.
 */
package com.calrefen.android.sdk;

final class DownloadConfig {
	DownloadType type = DownloadType.YUME_DOWNLOADTYPE_NONE;
	YuMeAdBlockType blockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE;

}
