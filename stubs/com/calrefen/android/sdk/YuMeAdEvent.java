// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

/** The events the SDK reports to YuMeAppInterface.YuMeSDK_EventListener. */
public enum YuMeAdEvent {
	YUME_ADEVENT_NONE,
	YUME_ADEVENT_ADREADY,
	YUME_ADEVENT_ADNOTREADY,
	YUME_ADEVENT_ADPRESENT,
	YUME_ADEVENT_ADABSENT,
	YUME_ADEVENT_ADPLAYING,
	YUME_ADEVENT_ADCOMPLETED,
	YUME_ADEVENT_ADERROR
}
