/*
 * Queues ad lifecycle events on an AdActivity's pending list, posts the activity's event runnable
 * to the UI thread, and resets shared SDK ad state whenever an event or its secondary event is
 * completion. Each notify method routes through dispatch with the current blockType, and
 * notifyAbsent pairs absent with a completion secondary so it also clears state. The activity
 * field must be set before any notify call, since dispatch dereferences it with no null check.
 */
package com.calrefen.android.sdk;

import java.util.ArrayList;

/** AdEventNotifier - notifies the AdActivity of ad events. */
final class AdEventNotifier {
	YuMeAdBlockType blockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE;
	boolean active = false;

	private YuMeAPIInterfaceImpl api = null;
	AdActivity activity = null;

	public AdEventNotifier(final YuMeAPIInterfaceImpl api) {
		Logger.getInstance();
		this.api = api;
	}

	/** Notify of AdPresent */
	public final void notifyPresent() {
		dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADPRESENT, YuMeAdEvent.YUME_ADEVENT_NONE, null);
	}

	/** Notify of AdPlaying */
	public final void notifyPlaying() {
		dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADPLAYING, YuMeAdEvent.YUME_ADEVENT_NONE, null);
	}

	/** Notify of AdCompleted */
	public final void notifyCompleted() {
		dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, YuMeAdEvent.YUME_ADEVENT_NONE, null);
	}

	/** Notify of AdAbsent */
	public final void notifyAbsent() {
		dispatch(blockType, YuMeAdEvent.YUME_ADEVENT_ADABSENT, YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, null);
	}

	/**
	 * Runs on the caller's thread; only the list update and the runOnUiThread post happen here,
	 * while delivery happens later on the UI thread.
	 */
	final void dispatch(final YuMeAdBlockType adBlockType, final YuMeAdEvent event, final YuMeAdEvent secondaryEvent, final String message) {
		// queue the event; the first queued event starts delivery on the UI thread
		if (activity.pendingEvents == null) {
			activity.pendingEvents = new ArrayList<AdEventInfo>();
		}
		AdEventInfo info = new AdEventInfo();
		info.blockType = adBlockType;
		info.event = event;
		info.secondaryEvent = secondaryEvent;
		info.message = message;
		activity.pendingEvents.add(info);
		// Only the change from an empty list to one entry posts eventRunnable; later events are
		// added while that post is already pending.
		if (activity.pendingEvents.size() == 1) {
			activity.runOnUiThread(activity.eventRunnable);
		}

		if (event == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED || secondaryEvent == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED) {
			api.adShowing = false;
			// active is read before it is reset below, so onAdCompleted fires only for an active
			// block and the current ad is cleared only when the block was inactive.
			boolean wasActive = active;
			if (!wasActive && api.adController != null) {
				api.adController.currentAd = null;
			}
			api.sdkState.adInProgress = false;
			if (wasActive) {
				api.adHandler.onAdCompleted(adBlockType);
			}
			// Resets to NONE, so later notify calls carry NONE until blockType is set again.
			blockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE;
			active = false;
		}
	}
}
