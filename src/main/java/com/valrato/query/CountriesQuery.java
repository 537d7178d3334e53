/*
 * Fetches the country list with the content token and adds each entry of countryArray, parsed as a
 * Country, to a Countries collection in response order without sorting. If the array is missing or
 * an entry fails to parse, the exception is swallowed and the countries added so far are returned.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Countries;
import com.valrato.types.Country;

import org.json.JSONArray;

public class CountriesQuery extends WebQuery {
	public class Data extends WebQueryData {
		public Countries countries;

		public Data() {
			countries = new Countries();
		}
	}

	public CountriesQuery(final AppSettings settings) {
		super("GET");

		mURLBuilder.setPath("cities2/CountryList");
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				JSONArray jsonArray = mJSONResponse.getJSONArray("countryArray");
				for (int i = 0; i < jsonArray.length(); i++) {
					Country country = Country.parse(jsonArray.getJSONObject(i));
					data.countries.add(country);
				}
			} catch (Exception e) {

			}
		}
		return data;
	}

}
