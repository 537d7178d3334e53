/*
 * Checks how Countries flattens countries and their cities into one indexed list. Each country
 * sits just before its own cities, and countries with more cities come first, with ties ordered by
 * name. A city whose country is unknown is dropped. getCountry and getCity return null for an
 * index holding the other kind of entry, or one past the end.
 */
package com.valrato.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valrato.R;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

	private static Country country(int id, String name) {
		Country c = new Country();
		c.id = id;
		c.name = name;
		return c;
	}

	private static City city(int id, int country, String name) {
		City c = new City();
		c.id = id;
		c.country = country;
		c.name = name;
		return c;
	}

	@Test
	public void flatListPutsEachCountryBeforeItsCitiesMostCitiesFirst() {
		// Checks that the app's resources are loaded before the model is exercised.
		assertEquals("Valrato", RuntimeEnvironment.getApplication().getString(R.string.app_name));

		Countries countries = new Countries();
		countries.add(country(1, "Austria"));
		countries.add(country(2, "Spain"));
		countries.add(country(3, "Chile"));
		// City 30 points to country 9, which is not in the list.
		countries.updateCities(new ArrayList<City>(Arrays.asList(
				city(10, 1, "Vienna"), city(20, 2, "Madrid"), city(21, 2, "Seville"), city(30, 9, "Nowhere"))));

		// Spain (2 cities) first, then Austria and Chile by name; the city of an unknown country is dropped.
		assertEquals("Spain", countries.getCountry(0).name);
		// Flat order: 0 Spain, 1 Madrid, 2 Seville, 3 Austria, 4 Vienna, 5 Chile.
		assertEquals("Madrid", countries.getCity(1).name);
		assertEquals("Seville", countries.getCity(2).name);
		assertEquals("Austria", countries.getCountry(3).name);
		assertEquals("Vienna", countries.getCity(4).name);
		assertEquals("Chile", countries.getCountry(5).name);
		// Index 5 holds a country and index 4 a city, so the other getter gives null; index 6 is
		// past the end.
		assertNull(countries.getCity(5));
		assertNull(countries.getCountry(4));
		assertNull(countries.getCity(6));
		// Three cities: the dropped one is not counted, and findCity does not find it.
		assertEquals(3, countries.getCitiesCount());
		assertEquals(21, countries.findCity(21).id);
		assertNull(countries.findCity(30));
	}
}
