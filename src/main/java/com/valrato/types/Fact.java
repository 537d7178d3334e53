/*
 * Builds a Fact from JSON that must hold an integer id and a text string, otherwise returns null.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Fact {
	public int id;
	public String text;
	
	public Fact(){}
	
	public static Fact parse(JSONObject root){
		try{
			Fact f = new Fact();
			f.id = root.getInt("id");
			f.text = root.getString("text");
			return f;
		}catch(JSONException e){
			return null;
		}
	}
}
