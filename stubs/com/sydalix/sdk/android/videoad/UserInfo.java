// Stand-in for the Sydalix video-ad SDK (the real SDK can't be had here).
package com.sydalix.sdk.android.videoad;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the app tells the ad server about its user; sent with each ad request. */
public class UserInfo {
	public enum Education { Unknown, CollegeBachelor }
	public enum Gender { Unknown, Male }
	public enum IncomeRange { Unknown }
	public enum Race { Unknown, White }

	public int age;
	public String countryISO;
	public Education education = Education.Unknown;
	public String email;
	public long facebookID;
	public Gender gender = Gender.Unknown;
	public IncomeRange incomeRange = IncomeRange.Unknown;
	public final List<String> interests = new ArrayList<String>();
	public String languageISO;
	public double latitude;
	public double longitude;
	public final Map<String, String> misc = new LinkedHashMap<String, String>();
	public Race race = Race.Unknown;
	public long twitterID;
	public int zip;
}
