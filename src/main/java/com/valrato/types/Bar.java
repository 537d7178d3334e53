/*
 * Holds the full detail of one bar and builds it from a server JSON object with the static parse
 * method. The constructor sets defaults (empty lists, Closed_Today, Sunday, zero counts, empty
 * cocktail text), and parse keeps them for any optional key it does not find. Nested type, event
 * and deal entries are handed to BarType.parse, Event4List.parse and Deal4List.parse. workingDay
 * is an index from 0 (Sunday) to 6 (Saturday) into the two seven-entry working time lists.
 */
package com.valrato.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bar {
	public enum Status {
		Closed_Today,
		Opened_Tonight,
		Opened_Today
    }
	
	public int id;
	public String name;
	public String info;
	public String address;
	public double lat;
	public double lng;
	public String phone;
	public int reviews_count;
	
	public ArrayList<String> picList;
	public ArrayList<String> workingTimeList1;
	public ArrayList<String> workingTimeList2;
	public Status status;
	public int workingDay;
	public boolean favorite;
	public int follow_count; // Follow count
	public String cityName;
	
	public int cocktail_id;
	public String cocktail_name;
	public String cocktail_desc;
	
	public ArrayList<BarType> types;
    public String shareURL;

    public ArrayList<Event4List> events;
    public ArrayList<Deal4List> deals;
	
	public Bar()
	{
		this.id = -1;
		this.lat = 0;
		this.lng = 0;
		this.reviews_count = 0;
		
		this.picList = new ArrayList<String>();;
		this.workingTimeList1 = new ArrayList<String>();
		this.workingTimeList2 = new ArrayList<String>();
		this.status = Status.Closed_Today;
		this.workingDay = 0;
		this.favorite = false;
		this.follow_count = 0;
		this.cocktail_id = 0;
		this.cocktail_name = "";
		this.cocktail_desc = "";
		this.types = new ArrayList<BarType>();
		this.events = new ArrayList<Event4List>();
		this.deals= new ArrayList<Deal4List>();
	}
	
	/**
	 * Returns null instead of a partly filled Bar if a required key (pictures, working_time,
	 * types, events, deals) is missing or has the wrong type, because the get methods throw
	 * JSONException and the catch discards ret.
	 */
	public static Bar parse(JSONObject json)
	{
		Bar ret = null;
		try
		{
			ret = new Bar();
			JSONArray pictures = json.getJSONArray("pictures");
			for (int i = 0; i < pictures.length(); i++)
				ret.picList.add(pictures.getString(i));
			
			ret.id = json.optInt("id");
			ret.name = json.optString("name");
			ret.info = json.optString("info");
			ret.address = json.optString("address");
			// optDouble without a default yields NaN when the key is absent, not the 0 set by the
			// constructor; the longitude key is "long".
			ret.lat = json.optDouble("lat");
			ret.lng = json.optDouble("long");
			ret.phone = json.optString("phone");
			ret.reviews_count = json.optInt("reviews_count", 0);
			
			int work_now = json.optInt("work_now");
			// Codes 2 and 3 both mean Opened_Today; any other value, or a missing key (optInt
			// gives 0), leaves Closed_Today.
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
			
			// An absent or unrecognised day keeps workingDay at 0, the same as Sunday; for example
			// "FRI" gives 5 because matching ignores case.
			String  wd = json.optString("working_day"); 
			
			if(wd.equalsIgnoreCase("sun"))
				ret.workingDay = 0;
			else if(wd.equalsIgnoreCase("mon"))
				ret.workingDay = 1;
			else if(wd.equalsIgnoreCase("tue"))
				ret.workingDay = 2;
			else if(wd.equalsIgnoreCase("wed"))
				ret.workingDay = 3;
			else if(wd.equalsIgnoreCase("thu"))
				ret.workingDay = 4;
			else if(wd.equalsIgnoreCase("fri"))
				ret.workingDay = 5;
			else if(wd.equalsIgnoreCase("sat"))
				ret.workingDay = 6;
			
			// Both lists are filled in Sunday-to-Saturday order so that index workingDay picks the
			// matching day; a missing day key adds an empty string, so each list always gets seven
			// entries.
			JSONObject working_time = json.getJSONObject("working_time");
			ret.workingTimeList1.add(working_time.optString("working_time_day_sun"));
			ret.workingTimeList1.add(working_time.optString("working_time_day_mon"));
			ret.workingTimeList1.add(working_time.optString("working_time_day_tue"));
			ret.workingTimeList1.add(working_time.optString("working_time_day_wed"));
			ret.workingTimeList1.add(working_time.optString("working_time_day_thu"));
			ret.workingTimeList1.add(working_time.optString("working_time_day_fri"));
			ret.workingTimeList1.add(working_time.optString("working_time_day_sat"));
			
			ret.workingTimeList2.add(working_time.optString("working_time_sun"));
			ret.workingTimeList2.add(working_time.optString("working_time_mon"));
			ret.workingTimeList2.add(working_time.optString("working_time_tue"));
			ret.workingTimeList2.add(working_time.optString("working_time_wed"));
			ret.workingTimeList2.add(working_time.optString("working_time_thu"));
			ret.workingTimeList2.add(working_time.optString("working_time_fri"));
			ret.workingTimeList2.add(working_time.optString("working_time_sat"));
			
			ret.favorite = json.optBoolean("state_fav");
			ret.follow_count = json.optInt("followCount", 0);
			ret.cityName = json.optString("city");
			
			ret.cocktail_id = json.optInt("cocktail_id", 0);	
			// isNull is true for an absent key or a JSON null, so either case keeps the
			// empty-string default.
			if(!json.isNull("cocktail_name"))
				ret.cocktail_name = json.optString("cocktail_name");
			if(!json.isNull("cocktail_description"))
				ret.cocktail_desc = json.optString("cocktail_description");
			
			JSONArray types = json.getJSONArray("types");
			for(int ii = 0; ii < types.length(); ii++)
				ret.types.add(BarType.parse(types.getJSONObject(ii)));
            ret.shareURL = json.optString("shareUrl");

            JSONArray events = json.getJSONArray("events");
            for(int ii = 0; ii < events.length(); ii++) {
                ret.events.add(Event4List.parse(events.getJSONObject(ii)));
            }
            JSONArray deals = json.getJSONArray("deals");
            for(int ii = 0; ii < deals.length(); ii++) {
                ret.deals.add(Deal4List.parse(deals.getJSONObject(ii)));
            }
		}catch(JSONException e){
			ret = null;
		}
		return ret;
	}
}
