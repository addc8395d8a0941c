/*
 * Holds one video ad read from a JSON object, keeping the raw JSON text and a list of its events
 * sorted by their order value. The constructor fills fields in key order and stops at the first
 * failure; the two nested enums map strings to constants and fall back to Unknown. Getters return
 * stored values, except the expiration date, parsed into a calendar on each call, and the skip
 * delay, scaled by 1000. The from-cache flag starts false and is set by callers.
 */
package com.sydalix.sdk.android.videoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad {

	private Request _Request;
	private int _ID;
	private Type _Type;
	private int _Priority;
	private String _ExpirationDate;
	private boolean _Skip;
	private int _SkipDelay;
	private String _URL;
	private String _Format;
	private int _AdSize;
	private Placement _Placement;
	/**
	 * Initialized here so getEvents and findSkipEvent see an empty list rather than null when
	 * parsing fails before the event array is read.
	 */
	private List<Event> _Events = new ArrayList<Event>();
	private boolean _FromCache;
	private String _JSON;
	private ExternalSurvey _ExternalSurvey;

	public enum Type
	{
		Unknown("unknown"),
		Video("video");
		
		private String _Description;
		Type(String description)
		{
			_Description = description;
		}
		/**
		 * Compares against the description strings exactly and case-sensitively; null or any other
		 * value yields Unknown.
		 */
		public static Type FromString(String value)
        {
            for (Type type : Type.values())
                if (type.toString().equals(value))
                    return type;
            return Unknown;
        }
		public String toString()
		{
			return _Description;
		}
	}

    public enum Placement
    {
        Unknown("unknown"),
        SDK("SDK");
        
        private String _Description;
        Placement(String description)
        {
            _Description = description;
        }
        /**
         * Same lookup as Type.FromString, so only the exact string SDK maps to SDK.
         */
        public static Placement FromString(String value)
        {
            for (Placement placement : Placement.values())
                if (placement.toString().equals(value))
                    return placement;
            return Unknown;
        }
        public String toString()
        {
            return _Description;
        }
    }

	/**
	 * Any missing key or parse error is printed and stops parsing, so fields from that key on keep
	 * their defaults and events may stay empty.
	 */
	public Ad(Request request, JSONObject jo) {
		try {
			_Request = request;
			_FromCache = false;
			// Stored before any key is read, so getJSON still works when later parsing fails.
			_JSON = jo.toString();
			_ID = jo.getInt("id");
			// An unrecognised adtype becomes Type.Unknown rather than stopping the parse.
			_Type = Type.FromString(jo.getString("adtype"));
			_Priority = jo.getInt("priority");
			_ExpirationDate = jo.getString("cache-expiry-date");
			_Skip = jo.getBoolean("skip");
			_SkipDelay = jo.getInt("skip-delay");
			_URL = jo.getString("url");
			_Format = jo.getString("format");
			_AdSize = jo.getInt("ad-size");
			_Placement = Placement.FromString(jo.getString("placement"));
        	// The only optional key: when absent, getExternalSurvey returns null.
        	if (jo.has("ad-survey-external")) {
        		_ExternalSurvey = new ExternalSurvey(jo.getJSONObject("ad-survey-external"));
        	}
        	else {
        		_ExternalSurvey = null;
        	}
			JSONArray events = jo.getJSONArray("event");
			// Replaces the initial list, so a failure partway through the array leaves only the
			// events read so far, and unsorted.
			_Events = new ArrayList<Event>(events.length());
        	for (int i = 0; i < events.length(); i++)
        		_Events.add(new Event(events.getJSONObject(i)));
        	sortEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sortEvents() {
		Collections.sort(_Events, new Comparator<Event>() {

			// Ascending by order; Collections.sort is stable, so events with equal order keep
			// their JSON order.
			public int compare(Event event1, Event event2) {
				if (event1.getOrder() < event2.getOrder())
					return -1;
				else if (event1.getOrder() > event2.getOrder())
					return 1;
				else return 0;
			}
			
		});
	}

	public String getJSON() { return _JSON; }
	public boolean getFromCache() { return _FromCache; }
	public void setFromCache(boolean fromCache) { _FromCache = fromCache; }
	public GregorianCalendar getExpirationDate() {
		try {
			String[] parts = _ExpirationDate.split("-");
			// Expects three dash-separated numbers: year, month, day. GregorianCalendar counts
			// months from 0, so 5 (May) is passed as 4.
			return new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		}
		catch (Exception ex) {
			// A null or malformed date string, or one with fewer than three parts, yields the
			// current date and time.
			return new GregorianCalendar();
		}
	}
	
	public Request getRequest() { return _Request; }
	public int getID() { return _ID; }
	public Type getType() { return _Type; }
	public int getPriority() { return _Priority; }
	public String getExpirationDateString() { return _ExpirationDate; }
	public boolean getSkip() { return _Skip; }
	/**
	 * Returns the stored skip-delay value times 1000, e.g. 5 becomes 5000.
	 */
	public int getSkipDelay() { return _SkipDelay * 1000; }
	public String getURL() { return _URL; }
	public String getFormat() { return _Format; }
	public int getAdSize() { return _AdSize; }
	public Placement getPlacement() { return _Placement; }
	public List<Event> getEvents() { return _Events; }
	/**
	 * Returns the first Skip event in sorted order, or null when there is none.
	 */
	public Event findSkipEvent() {
		for (Event event : _Events) {
			if (event.getType() == Event.Type.Skip) {
				return event;
			}
		}
		return null;
	}
	public ExternalSurvey getExternalSurvey() { return _ExternalSurvey; }
}
