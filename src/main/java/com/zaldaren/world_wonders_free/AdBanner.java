/*
 * Holds a static short name string and a flag for showing an interstitial on startup.
 */
package com.zaldaren.world_wonders_free;

public class AdBanner 
{
	public static String SHORT_NAME = "world_wonders";
	public static boolean showInterstitialOnStartup = false;
	
}
