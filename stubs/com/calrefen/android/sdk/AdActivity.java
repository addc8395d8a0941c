// Stand-in for the YuMe SDK (the real SDK can't be had here).
package com.calrefen.android.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Delivers the events AdEventNotifier queues in pendingEvents to the app's listener, in order, on
 * the UI thread.
 */
final class AdActivity {
	ArrayList<AdEventInfo> pendingEvents = null;

	private final YuMeAppInterface app;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/** Empties the queue; an event queued while the listener runs is delivered by the same loop. */
	final Runnable eventRunnable = new Runnable() {
		@Override
		public void run() {
			while (!pendingEvents.isEmpty()) {
				final AdEventInfo info = pendingEvents.get(0);
				app.YuMeSDK_EventListener(info.blockType, info.event, info.message);
				pendingEvents.remove(0);
			}
		}
	};

	AdActivity(final YuMeAppInterface app) {
		this.app = app;
	}

	/** Posts the action to the UI thread, so it runs after the caller has finished. */
	void runOnUiThread(final Runnable action) {
		uiHandler.post(action);
	}
}
