/*
 * Holds the short summary of a bar shown in a list, parsed from JSON; parse returns null when the
 * required id or title is missing.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Bar4List {
	public int id;
	public String title;
	public String city;
	public double dist;
	public String picture;
	public Double lat;
	public Double lon;
	public Bar.Status status;
	public int follow_count; // Follow count
	
	public Bar4List()
	{
		dist = 0;
		lat = 0.0;
		lon = 0.0;
		status = Bar.Status.Closed_Today;
		follow_count = 0;
	}
	
	public static Bar4List parse(JSONObject json)
	{
        Bar4List ret = null;
		try{
            ret = new Bar4List();
            ret.id = json.getInt("id");
            ret.title = json.getString("title");
            ret.city = json.optString("city_name", "");
            ret.dist = json.optDouble("dist", 0.0);
            ret.picture = json.optString("picture");
			// Absent coordinates become NaN, not the constructor's 0.0.
			ret.lat = json.optDouble("latitude");
			ret.lon = json.optDouble("longitude");
			
			int work_now = json.optInt("work_now");
			// Same mapping as Bar.parse: 2 and 3 mean Opened_Today, and any unlisted value keeps
			// Closed_Today.
			switch(work_now)
			{
				case 0:
					ret.status = Bar.Status.Closed_Today;
					break;
				case 1:
					ret.status = Bar.Status.Opened_Tonight;
					break;
				case 2:
				case 3:
					ret.status = Bar.Status.Opened_Today;
					break;
			}
			
			ret.follow_count = json.optInt("followCount", 0);
        }catch(JSONException e){
            ret = null;
		}
        return ret;
	}
}
