// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** The settings YuMeSDK_Init takes. */
public class YuMeAdParams {
	/** The ad server's URL, ending in '/'. */
	public String adServerUrl = null;
	public String domainId = null;
	/** The most an asset may take, in MB. */
	public float storageSize = 0;
}
