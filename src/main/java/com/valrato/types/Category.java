/*
 * Builds a Category from a JSON object that must hold an integer id and a string name, and returns
 * null when either key is missing or has the wrong type.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	public int id;
	public String name;
	
	public static Category parse(JSONObject o){
		try {
			Category category = new Category();
			category.id = o.getInt("id");
			category.name = o.getString("name");
			return category;
		} catch (JSONException e) {
			return null;
		}
	}
}
