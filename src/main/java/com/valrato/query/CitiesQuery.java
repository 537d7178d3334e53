/*
 * Fetches the city list with a GET request that carries the content token and the current time in
 * milliseconds as version. It turns the response's cityArray into City objects sorted by name.
 * getData returns an empty list when the request fails or the array is missing.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.City;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class CitiesQuery extends WebQuery {
	public class Data extends WebQueryData {
		public ArrayList<City> cities;
		public Data() {
			cities = new ArrayList<City>();
		}
	}

	/**
	 * Orders cities ignoring case, so "berlin" comes before "Cairo"; a plain compareTo would put
	 * "Cairo" first.
	 */
	private class SortCitiesByName implements Comparator<City> {
		@Override
		public int compare(City first, City second) {
			return first.name.compareToIgnoreCase(second.name);
		}
	}

	public CitiesQuery(final AppSettings settings) {
		super("GET");

		mURLBuilder.setPath("cities2/CityList");
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());
		mURLBuilder.setParameter("version", String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				JSONArray jsonArray = mJSONResponse.getJSONArray("cityArray");
				for (int i = 0; i < jsonArray.length(); i++) {
					City city = City.parse(jsonArray.getJSONObject(i));
					data.cities.add(city);
				}
				Collections.sort(data.cities, new SortCitiesByName());
			} catch (Exception e) {

			}
		}
		return data;
	}
}
