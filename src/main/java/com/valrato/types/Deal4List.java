/*
 * Parses a list-row deal with Event4List's rules and copies the fields into a Deal4List, passing
 * on null on failure.
 */
package com.valrato.types;

import org.json.JSONObject;

public class Deal4List extends Event4List {
	
	public static Deal4List parse(JSONObject root){
		Event4List e = Event4List.parse(root);
		if (e == null)
			return null;
		
		// Each field is copied by hand, so a new Event4List field needs a line here too.
		Deal4List d = new Deal4List();
		d.id = e.id;
		d.title = e.title;
        d.date_from = e.date_from;
        d.date_to = e.date_to; 
        d.time_from = e.time_from;
        d.time_to = e.time_to;
        d.category = e.category;
        d.picture = e.picture;
        d.is_new = e.is_new;
        d.bar_name = e.bar_name;
        d.city_name = e.city_name;
        d.city_id = e.city_id;
        return d;
	}
}
