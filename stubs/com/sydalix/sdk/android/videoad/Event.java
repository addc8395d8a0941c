// Stand-in for the Sydalix video-ad SDK (the real SDK can't be had here).
package com.sydalix.sdk.android.videoad;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of an ad's "event" array: its place in the ad ("order") and its "type". */
public class Event {

	public enum Type
	{
		Unknown("unknown"),
		Skip("skip");

		private String _Description;
		Type(String description)
		{
			_Description = description;
		}
		/** Unmatched or null values map to Unknown. */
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

	private int _Order;
	private Type _Type;

	public Event(JSONObject jo) throws JSONException {
		_Order = jo.getInt("order");
		_Type = Type.FromString(jo.getString("type"));
	}

	public int getOrder() { return _Order; }
	public Type getType() { return _Type; }
}
