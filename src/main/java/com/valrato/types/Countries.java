/*
 * Keeps a list of countries with their cities and exposes it as one flat list, where each country
 * row is followed by its city rows. updateCities must run first to attach the cities and reorder
 * the countries. getCountry and getCity then map a flat position to a country or a city, and
 * return null when the row is of the other kind.
 */
package com.valrato.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Countries extends ArrayList<Country>{

	private static final long serialVersionUID = 1L;

    /**
     * Adds each city to the country with the matching id. Cities with no matching country are
     * dropped, and calling this twice adds every city twice.
     */
    public void updateCities(ArrayList<City> cities){
    	for (int i=0;i<size();i++){
    		Country country = get(i);
    		for (int j=0;j<cities.size();j++){
    			City city = cities.get(j);
    			if (city.country == country.id){
    				country.cities.add(city);
    			}
    		}
    	}
    	
    	// Sorting after attaching cities puts the countries with the most cities first. Ties are
    	// ordered by name, ignoring case.
    	Collections.sort(this, new SortByCitiesAndName());
    }

    /**
     * For country A with 2 cities and B with 1, the rows are 0=A, 1-2=A's cities, 3=B, 4=B's city.
     * getCountry(3) skips A (cityIndex 2 is not below 2, so ind becomes 3) and then returns B.
     */
    public Country getCountry(int position){
    	int ind = 0;
    	for (int i=0;i<size();i++){
    		if (ind == position)
    		{
    			return get(i);
    		}
    			
    		// A position inside the current country's city rows is a city, so null is returned
    		// here rather than scanning further.
    		int cityIndex = position-ind-1;
    		if (cityIndex < get(i).cities.size()){
    			return null;
    		}
    		ind += get(i).cities.size()+1;
    	}
    	return null;
    }
    
    /**
     * This mirrors getCountry: with the rows above, getCity(2) gives cityIndex 1 and returns A's
     * second city, while getCity(0) hits a country row and returns null.
     */
    public City getCity(int position){
    	int ind = 0;
    	for (int i=0;i<size();i++){
    		if (ind == position)
    		{
    			return null;
    		}
    			
    		int cityIndex = position-ind-1;
    		if (cityIndex < get(i).cities.size()){
    			return get(i).cities.get(cityIndex);
    		}
    		ind += get(i).cities.size()+1;
    	}
    	return null;
    }

    /**
     * A linear search across every country's cities that returns the first city with this id, or
     * null.
     */
    public City findCity(int id){
    	ArrayList<City> cities;
    	for (int i=0;i<size();i++){
    		cities =  get(i).cities;
    		for (int k=0;k<cities.size();k++){
    			if (cities.get(k).id == id){
    				return cities.get(k);
    			}
    		}
    	}
    	return null;
    }
    
    public int getCitiesCount(){
    	int count =  0;
    	ArrayList<City> cities;
    	for (int i=0;i<size();i++){
    		cities = get(i).cities;
    		count += cities.size();
    	}
    	return count;
    }
    
    public String getCountryName(int id) {
    	for (int i=0;i<size();i++){
    		Country c = get(i);
    		if (c.id == id)
    			return c.name;
    	}
    	return null;
	}    
    
    /**
     * Compares by city count in descending order, then by name ignoring case.
     */
    private class SortByCitiesAndName implements Comparator<Country>{

		@Override
		public int compare(Country obj1, Country obj2) {
			if (obj1.cities.size() < obj2.cities.size())
				return 1;
			else if (obj1.cities.size() > obj2.cities.size())
				return -1;
			else
				return obj1.name.compareToIgnoreCase(obj2.name);
		}
    	
    }
}
