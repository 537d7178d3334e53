/*
 * A bar category with an id and a name; parse returns null when either key is missing.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class BarType {
	public BarType()
	{
		
	}
	
	public BarType(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	public int id;
	public String name;
	
	public static BarType parse(JSONObject json)
	{
		BarType ret = null;
		try
		{
			ret = new BarType();
			ret.id = json.getInt("id");
			ret.name = json.getString("name");
		}catch(JSONException e){
			ret = null;
		}
		
		return ret;
		
	}
}
