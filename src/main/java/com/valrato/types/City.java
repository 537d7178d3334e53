/*
 * Builds a City from JSON, where id, country and title are required and a failure on any of them
 * returns null, while the map coordinates are optional.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
	public int id;
	public int country;
	public double lat = 0;
	public double lng = 0;
	public String name;
	
	public City(){}
	
	public static City parse(JSONObject o){
		try {
			City c = new City();
			c.id = o.getInt("id");
			c.country = o.getInt("country");
			c.name = o.getString("title");
			// optDouble without a fallback gives NaN for a missing or non-numeric key, so the 0
			// initializers on lat and lng do not survive parsing.
			c.lat = o.optDouble("map_lat");
			c.lng = o.optDouble("map_lng");
			return c;
		} catch (JSONException e) {
			return null;
		}
	}
	
}
