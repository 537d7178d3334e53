/*
 * Parses a deal with the same JSON layout and rules as Event, then copies every parsed field into
 * a Deal. A null from Event.parse is passed on as null.
 */
package com.valrato.types;

import org.json.JSONObject;

public class Deal extends Event {
	
	public static Deal parse(JSONObject root){
		Event e = Event.parse(root);
		if (e == null)
			return null;
		
		// Fields are copied one by one, so a field added to Event must be added here too or deals
		// keep its default. will_go_users ends up as the same list object the Event held.
		Deal d = new Deal();
		d.title = e.title;
    	d.type = e.type;
    	d.date_from = e.date_from;
    	d.date_to = e.date_to; 
    	d.time_from = e.time_from;
    	d.time_to = e.time_to;
    	d.category = e.category;
    	d.picture_type = e.picture_type;
    	d.picture = e.picture;
    	d.short_description = e.short_description;
    	d.description = e.description;
    	d.price = e.price;
    	d.bar_id = e.bar_id;
    	d.bar_name = e.bar_name;
    	d.bar_address = e.bar_address;
    	d.bar_location = e.bar_location;
    	d.bar_like_status = e.bar_like_status;
    	d.bar_picture = e.bar_picture;
    	d.city_id = e.city_id;
    	d.city_name = e.city_name;
    	d.share_url = e.share_url;
    	d.share_picture = e.share_picture;
	    d.lang = e.lang;
	    d.will_go_status = e.will_go_status;
	    d.will_go_count = e.will_go_count;
	    d.will_go_users = e.will_go_users;
   	
    	return d;
	}
}
