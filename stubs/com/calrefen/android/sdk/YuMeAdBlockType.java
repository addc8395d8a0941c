// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** The ad slot an ad is for; only the preroll is served. */
public enum YuMeAdBlockType {
	YUME_ADBLOCKTYPE_NONE,
	YUME_ADBLOCKTYPE_PREROLL
}
