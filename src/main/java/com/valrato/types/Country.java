/*
 * Holds a country parsed from JSON together with the cities that Countries.updateCities attaches
 * to it. id and name are required, and parse returns null when either fails.
 */
package com.valrato.types;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {
	public int id;
	public String name;
	public String flag;
	
	public ArrayList<City> cities = new ArrayList<City>();
	
	public Country(){}

	/**
	 * Copies id, name and flag but starts with a new empty city list, so the copy does not share
	 * the source's cities.
	 */
	public Country(Country country) {
		id = country.id;
		name = country.name;
		flag = country.flag;
	}
	
	public static Country parse(JSONObject o){
		try {
			Country country = new Country();
			country.id = o.getInt("id");
			country.name = o.getString("name");
			// flag stays null when the key is missing or null.
			if (!o.isNull("flag"))
				country.flag = o.getString("flag");
			return country;
		} catch (JSONException e) {
			return null;
		}
	}
}
