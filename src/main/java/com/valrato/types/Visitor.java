/*
 * Builds a Visitor from JSON, where a string id and a username are required and a failure on
 * either returns null.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Visitor {

	public String id;
	public String name;
	public String picture;
	
	public Visitor(){}
	
	public static Visitor parse(JSONObject o){
		try {
			Visitor v = new Visitor();
			v.id = o.getString("id");
			v.name = o.getString("username");
			// optString without a fallback gives an empty string when userPicture is absent.
			v.picture = o.optString("userPicture");
			return v;
		} catch (JSONException e) {
			return null;
		}
	}
	
}
