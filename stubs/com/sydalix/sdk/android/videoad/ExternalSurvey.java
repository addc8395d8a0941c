// Stand-in for the Sydalix video-ad SDK (the real SDK can't be had here).
package com.sydalix.sdk.android.videoad;

import org.json.JSONObject;

/** An ad's "ad-survey-external" entry; the stand-in shows no surveys, so nothing of it is kept. */
public class ExternalSurvey {
	public ExternalSurvey(JSONObject jo) {
	}
}
