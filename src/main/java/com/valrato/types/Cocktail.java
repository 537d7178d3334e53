/*
 * Builds a Cocktail from JSON, returning null when picture, glass or proof is missing or mistyped.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Cocktail {
	public int id;
	public String name;
	public String picture;
	public int glass;
	public int proof;
	
	public Cocktail(){}
	
	public static Cocktail parse(JSONObject o){
		try {
			Cocktail c = new Cocktail();
			// id and name are optional and fall back to 0 and an empty string, unlike the three
			// required keys below.
			c.id = o.optInt("id");
			c.name = o.optString("name");
			c.picture = o.getString("picture");
			c.glass = o.getInt("glass");
			c.proof = o.getInt("proof");
			return c;
		} catch (JSONException e) {
			return null;
		}
	}
}
