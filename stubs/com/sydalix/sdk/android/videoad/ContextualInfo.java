// Stand-in for the Sydalix video-ad SDK (the real SDK can't be had here).
package com.sydalix.sdk.android.videoad;

import java.util.ArrayList;
import java.util.List;

/** What the app tells the ad server about itself, and the server's URL. */
public class ContextualInfo {
	public final int appID;
	public final String appName;
	public final String url;
	public final List<String> category = new ArrayList<String>();

	public ContextualInfo(int appID, String appName, String url) {
		this.appID = appID;
		this.appName = appName;
		this.url = url;
	}
}
