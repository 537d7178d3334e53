/*
 * Lighter event record for list rows, parsed from JSON with the same date and time patterns and
 * optional-key rules as Event. id, tittle, date_from and picture_url are required, and any failure
 * returns null.
 */
package com.valrato.types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Event4List {
	/**
	 * Same category values as in Event.
	 */
	public static final int UNKNOWN = 0;
	public static final int MUSIC = 1;
	public static final int SHOW = 2;
	public static final int PARTY = 3;
	
	public int id = -1;
    public int category = UNKNOWN;
    public String title;
    public Date date_from;
    public Date date_to;
    public Date time_from;
    public Date time_to;
    public String picture;
    public boolean is_new = false;
    public String bar_name;
    public String city_name;
    public int city_id = -1;
    
    public static Event4List parse(JSONObject root){
		Event4List e;
		try {
			e = new Event4List();
			
	        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
	        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());

	        e.id = root.getInt("id");
	        // The title is read from the key "tittle", not "title" as in Event.parse.
	        e.title = root.getString("tittle");
	        e.date_from = sdfDate.parse(root.getString("date_from"));
	        if (!root.isNull("date_to"))
	        	e.date_to = sdfDate.parse(root.getString("date_to"));
	        
	        // As in Event, time_to is read only when time_from is present.
	        if (!root.isNull("time_from")){
	        	e.time_from = sdfTime.parse(root.getString("time_from"));
	        	if (!root.isNull("time_to"))
	        		e.time_to = sdfTime.parse(root.getString("time_to"));
	        }
	        if (!root.isNull("category"))
	        	e.category = root.optInt("category",UNKNOWN);
	        
	        e.picture = root.getString("picture_url");
	        e.is_new = root.optBoolean("is_new",false);
	        e.bar_name = root.optString("bar_name","");
	        e.city_name = root.optString("city_name","");
	        // Reads an optional "city_id" with a fallback of -1, whereas Event requires the key
	        // "city".
	        e.city_id = root.optInt("city_id",-1);
        } catch (JSONException ex){
        	return null;
        } catch (ParseException ex) {
			return null;
		}
		return e;
    }
}
