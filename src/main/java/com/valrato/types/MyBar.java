/*
 * Builds a MyBar from JSON, where id, title and picture are required and a failure on any of them
 * returns null.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBar {
	public int id = -1;
	public String title;
	public String picture;
	public String city;
	public boolean has_events = false;
	public boolean has_deals = false;
	public int new_events_count = 0;
	public int new_deals_count = 0;
	
	public MyBar() { }
	
	public static MyBar parse(JSONObject root){
		MyBar bar;
		try {
			bar = new MyBar();
			bar.id =  root.getInt("id");
			bar.title = root.getString("title");
			bar.city = root.optString("city","");
			bar.picture = root.getString("picture");
			
			// The flag is true only when the value is exactly 1. Any other number, or a missing
			// key, gives false.
			bar.has_events = (root.optInt("have_events", 0) == 1) ? true : false;
			bar.has_deals = (root.optInt("have_deals", 0) == 1) ? true : false;
			// New-item counts fall back to 0 when absent.
			bar.new_events_count = root.optInt("new_events_count", 0);
			bar.new_deals_count = root.optInt("new_deals_count", 0);
	    } catch (JSONException e){
	    	return null;
	    }
		return bar;
	}

}
