// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** One event AdEventNotifier queues for the app. */
final class AdEventInfo {
	YuMeAdBlockType blockType;
	YuMeAdEvent event;
	YuMeAdEvent secondaryEvent;
	String message;
}
