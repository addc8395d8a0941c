// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.content.Context;

/** What the app gives the SDK: its event listener and its contexts. */
public interface YuMeAppInterface {
	void YuMeSDK_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);

	Context getApplicationContext();

	Context getActivityContext();

	int getStatusBarAndTitleBarHeight();
}
