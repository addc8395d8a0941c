// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/** The SDK's calls, as the app makes them. */
public interface YuMeAPIInterface {
	void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface appInterface) throws YuMeException;

	void YuMeSDK_DeInit() throws YuMeException;

	void YuMeSDK_InitAd(YuMeAdBlockType blockType) throws YuMeException;

	void YuMeSDK_SetParentView(FrameLayout layout, VideoView videoView, MediaController mediaController) throws YuMeException;

	void YuMeSDK_ShowAd(YuMeAdBlockType blockType) throws YuMeException;

	void YuMeSDK_StopAd() throws YuMeException;
}
