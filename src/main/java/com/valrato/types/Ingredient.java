/*
 * Builds an Ingredient from JSON, where name and type are required and a failure on either returns
 * null.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Ingredient {

	public String name;
	public String text;
	public int goal_type;
	public int goal_id;
	public String v1;
	public String v2;
	public int type;
	
	
	public Ingredient(){}
	
	public static Ingredient parse(JSONObject root){
		Ingredient ingredient;
		try {
			ingredient = new Ingredient();
			ingredient.name = root.getString("name");
			// text stays null when "aditional_text" is missing or null, instead of becoming an
			// empty string.
			if (!root.isNull("aditional_text")){
				ingredient.text = root.optString("aditional_text","");
			}
			// v1 and v2 fall back to empty strings and both goal fields fall back to 0.
			ingredient.v1 = root.optString("v1","");
			ingredient.v2 = root.optString("v2","");
			ingredient.goal_type = root.optInt("goal_type",0);
			ingredient.goal_id = root.optInt("goal_id",0);
			ingredient.type = root.getInt("type");
        } catch (JSONException ex){
        	return null;
        }
		return ingredient;
    
	}
}
