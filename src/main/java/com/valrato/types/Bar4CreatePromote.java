/*
 * Carries a bar chosen for a promotion and converts it between a server JSON object and a
 * semicolon-separated string. toString(ind) writes ind;id;name;address;lat;lng, and parse(String)
 * reads the same six fields back in that order, so the two must change together. lat and lng
 * default to 0.1 rather than 0.
 */
package com.valrato.types;

import org.json.JSONException;
import org.json.JSONObject;

public class Bar4CreatePromote {
	public int ind;
	public int id;
	public String name;
	public String address;
	public Double lat;
	public Double lng;
	
	public Bar4CreatePromote()
	{
		this.ind = -1;
		this.id = -1;
		this.lat = 0.1;
		this.lng = 0.1;
	}
	
	/**
	 * id, name and address are required; if any is missing, the JSONException is caught and null
	 * is returned.
	 */
	public static Bar4CreatePromote parse(JSONObject json)
	{
		Bar4CreatePromote ret = null;
		try
		{
			ret = new Bar4CreatePromote();
			ret.id = json.getInt("id");
			ret.name = json.getString("name");
			ret.address = json.getString("address");
			ret.lat = json.optDouble("lat", 0.1);
			ret.lng = json.optDouble("long", 0.1);
		}catch(JSONException e){
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Each loop copies characters up to the next ';' and the following i++ steps over it. Example:
	 * "2;15;Oak;Main St;1.5;2.5" gives ind 2, id 15, name "Oak", address "Main St", lat 1.5, lng
	 * 2.5. A malformed numeric field throws NumberFormatException, which is not caught here.
	 */
	public static Bar4CreatePromote parse(String s)
	{
		Bar4CreatePromote ret = new Bar4CreatePromote();
		int i;
		char c;
		String buff_str = new String("");
        for(i = 0; i < s.length(); i++)
        {
        	c = s.charAt(i);
        	if(c == ';')
        		break;
        	buff_str += c;
        }
        ret.ind = Integer.parseInt(buff_str);
        i++;
        buff_str = "";
        for(; i < s.length(); i++)
        {
        	c = s.charAt(i);
        	if(c == ';')
        		break;
        	buff_str += c;
        }
        ret.id = Integer.parseInt(buff_str);
        i++;
        
        ret.name = new String("");
        for(; i < s.length(); i++)
        {
        	c = s.charAt(i);
        	if(c == ';')
        		break;
        	ret.name += c;
        }
        i++;
        
        ret.address = new String("");
        for(; i < s.length(); i++)
        {
        	c = s.charAt(i);
        	if(c == ';')
        		break;
        	ret.address += c;
        }
        i++;
        
        buff_str = "";
        for(; i < s.length(); i++)
        {
        	c = s.charAt(i);
        	if(c == ';')
        		break;
        	buff_str += c;
        }
        i++;
        ret.lat = Double.parseDouble(buff_str);
        
        buff_str = "";
        for(; i < s.length(); i++)
        {
        	c = s.charAt(i);
        	if(c == ';')
        		break;
        	buff_str += c;
        }
        ret.lng = Double.parseDouble(buff_str);
		
		return ret;
	}
	
	/**
	 * The index written first comes from the argument, not from the ind field.
	 */
	public String toString(int ind)
	{
		String str = new String("");
		str += Integer.toString(ind);
		str += ";";
		str += Integer.toString(id);
		str += ";";
		str += name;
		str += ";";
		str += address;
		str += ";";
		str += Double.toString(lat.doubleValue());
		str += ";";
		str += Double.toString(lng.doubleValue());
		return str;
	}
}
