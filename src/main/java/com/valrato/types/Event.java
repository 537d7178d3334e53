/*
 * Describes an event at a bar and builds it from JSON. parse requires title, date_from,
 * picture_type, picture_url, bar_id and city. A missing required key, a wrong type, or a date or
 * time that does not match its pattern makes parse return null. Optional keys fall back to
 * defaults or stay null.
 */
package com.valrato.types;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {

	/**
	 * Category values. category keeps UNKNOWN when the JSON value is null or absent.
	 */
	public static final int UNKNOWN = 0;
	public static final int MUSIC = 1;
	public static final int SHOW = 2;
	public static final int PARTY = 3;
	
	/**
	 * Values for picture_type, read straight from the required picture_type key.
	 */
	public static final int PICTURE_UNKNOWN = 0;
	public static final int PICTURE_HIGH = 1;
	public static final int PICTURE_MEDIUM = 2;
	public static final int PICTURE_LOW = 3;

	/**
	 * Values for will_go_status, which keeps STATUS_UNKNOWN when the key is null or absent.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_VIEWED = 1;
	public static final int STATUS_WILL_GO = 2;
	
    public int type = MUSIC;
    public int category = UNKNOWN;
    
    public String title;
    
    /**
     * Dates and times come from separate patterns, so the date fields carry only a day and the
     * time fields carry only a time of day.
     */
    public Date date_from;
    public Date date_to;
    public Date time_from;
    public Date time_to;
    
    public int picture_type = PICTURE_UNKNOWN;
    public String picture;
    
    public String short_description;
    public String description;
    public String price;
    
    public int bar_id = -1;
    public String bar_name;
    public String bar_address;
    public boolean bar_like_status = false;
    /**
     * Created with each Event so parse can set its coordinates directly. It gets 0.0 latitude and
     * longitude when map_lat or map_long is absent.
     */
    public Location bar_location = new Location("location");
    public String bar_picture;
    
    public int city_id = -1;
    public String city_name;

    public String share_url;
    public String share_picture;
    
    public String lang;
    
    public int will_go_status = STATUS_UNKNOWN;
    public int will_go_count = 0;
    public ArrayList<Visitor> will_go_users = new ArrayList<Visitor>();
    
    public Event(){}

    public static Event parse(JSONObject root){
		Event e;
		try {
			e = new Event();
			
	        // Dates use a day.month.year pattern and times use a 24-hour hours:minutes:seconds
	        // pattern. Text in any other shape throws ParseException and the event is discarded.
	        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
	        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());

	        e.title = root.getString("title");
	        e.date_from = sdfDate.parse(root.getString("date_from"));
	        // date_to is optional and stays null when absent or null.
	        if (!root.isNull("date_to"))
	        	e.date_to = sdfDate.parse(root.getString("date_to"));
	        // time_to is read only when time_from is present, so an end time without a start time
	        // is ignored.
	        if (!root.isNull("time_from")){
	        	e.time_from = sdfTime.parse(root.getString("time_from"));
	        	if (!root.isNull("time_to"))
	        		e.time_to = sdfTime.parse(root.getString("time_to"));
	        }
	        if (!root.isNull("category"))
	        	e.category = root.optInt("category", UNKNOWN);
	        e.picture_type = root.getInt("picture_type");
	        e.picture = root.getString("picture_url");

	        e.short_description = root.optString("short_description","");
	        e.description = root.optString("description","");
	        
	        // The price comes from the key "prise", and a null or missing value becomes an empty
	        // string.
	        if (!root.isNull("prise")){
	        	e.price = root.optString("prise","");
	        }else{
	        	e.price = "";
	        }
	        
	        e.bar_id = root.getInt("bar_id");
	        e.bar_name = root.optString("bar_name","");
	        e.bar_address = root.optString("bar_address","");
	        
	        e.bar_like_status = root.optBoolean("bar_like_status",false);
	        e.bar_location.setLatitude(root.optDouble("map_lat",0.0));
	        e.bar_location.setLongitude(root.optDouble("map_long",0.0));
	        
	        e.bar_picture = root.optString("bar_picture","");
	        
	        e.city_id = root.getInt("city");
	        e.city_name = root.optString("city_name","");
	        
	        e.share_url = root.optString("share_url","");
	        e.share_picture = root.optString("share_picture","");
	        
	        // Falls back to "en" when text_lang is absent.
	        e.lang = root.optString("text_lang", "en");
	        
	        if (!root.isNull("will_go_status"))
	        	e.will_go_status = root.optInt("will_go_status", STATUS_UNKNOWN);
	        e.will_go_count = root.optInt("will_go_count", 0);
	        JSONArray users = root.optJSONArray("will_go_users");
	        // the list of visitors is optional
	        if (users != null){
	        	for (int i=0;i<users.length();i++){
	        		// getJSONObject throws for a non-object element, which fails the whole event.
	        		// Visitor.parse returns null for an entry without id or username, and that
	        		// null is still added to the list.
	        		Visitor v = Visitor.parse(users.getJSONObject(i));
	        		e.will_go_users.add(v);
	        	}
	        }
        } catch (JSONException ex){
        	// Any JSON or date failure discards the whole event rather than returning one that is
        	// partly filled in.
        	return null;
        } catch (ParseException ex) {
			return null;
		}
		return e;
    }
}
