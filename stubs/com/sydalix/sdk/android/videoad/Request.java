// Stand-in for the Sydalix video-ad SDK (the real SDK can't be had here).
package com.sydalix.sdk.android.videoad;

import android.net.Uri;

import java.util.Map;

/** One ad request: the server's URL with the contextual and user info and the placement as query parameters. */
public class Request {
	private final String _URL;

	public Request(String url, ContextualInfo contextualInfo, UserInfo userInfo, SydalixAd.Placement placement) {
		Uri.Builder b = Uri.parse(url).buildUpon()
				.appendQueryParameter("app", Integer.toString(contextualInfo.appID))
				.appendQueryParameter("name", contextualInfo.appName)
				.appendQueryParameter("category", join(contextualInfo.category))
				.appendQueryParameter("placement", placement.toString());
		if (userInfo != null) {
			b.appendQueryParameter("age", Integer.toString(userInfo.age))
					.appendQueryParameter("country", userInfo.countryISO)
					.appendQueryParameter("language", userInfo.languageISO)
					.appendQueryParameter("education", userInfo.education.toString())
					.appendQueryParameter("gender", userInfo.gender.toString())
					.appendQueryParameter("income", userInfo.incomeRange.toString())
					.appendQueryParameter("race", userInfo.race.toString())
					.appendQueryParameter("email", userInfo.email)
					.appendQueryParameter("facebook", Long.toString(userInfo.facebookID))
					.appendQueryParameter("twitter", Long.toString(userInfo.twitterID))
					.appendQueryParameter("lat", Double.toString(userInfo.latitude))
					.appendQueryParameter("lon", Double.toString(userInfo.longitude))
					.appendQueryParameter("zip", Integer.toString(userInfo.zip))
					.appendQueryParameter("interests", join(userInfo.interests));
			for (Map.Entry<String, String> e : userInfo.misc.entrySet())
				b.appendQueryParameter("misc." + e.getKey(), e.getValue());
		}
		_URL = b.build().toString();
	}

	private static String join(Iterable<String> values) {
		StringBuilder s = new StringBuilder();
		for (String v : values)
			s.append(s.length() == 0 ? "" : ",").append(v);
		return s.toString();
	}

	public String getURL() { return _URL; }
}
