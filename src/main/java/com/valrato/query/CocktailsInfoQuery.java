/*
 * Fetches the option lists used to filter cocktails: alcoholic and non-alcoholic ingredients,
 * glasses, styles and tastes. getData reads the five arrays in that order, turns each entry into a
 * Category and sorts each list by name, ignoring case. All five keys are required. If one is
 * missing or any parse step throws, the exception is swallowed, the lists already filled are kept
 * and the remaining ones stay empty.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class CocktailsInfoQuery extends WebQuery {
	public class Data extends WebQueryData {
		public ArrayList<Category> categoriesIngrediendsAlco;
		public ArrayList<Category> categoriesIngrediendsNonAlco;
		public ArrayList<Category> categoriesGlasses;
		public ArrayList<Category> categoriesStyles;
		public ArrayList<Category> categoriesTastes;

		public Data() {
			categoriesIngrediendsAlco = new ArrayList<Category>();
			categoriesIngrediendsNonAlco = new ArrayList<Category>();
			categoriesGlasses = new ArrayList<Category>();
			categoriesStyles = new ArrayList<Category>();
			categoriesTastes = new ArrayList<Category>();
		}
	}

	/**
	 * Sorts by name ignoring case, so "lime" comes before "Mint", although a plain compareTo puts
	 * uppercase letters first.
	 */
	private class SortByName implements Comparator<Category> {
		@Override
		public int compare(Category first, Category second) {
			return first.name.compareToIgnoreCase(second.name);
		}
	}

	public CocktailsInfoQuery(final AppSettings settings, boolean showAll) {
		super("GET");

		mURLBuilder.setPath("cocktails/GetCoctailsVariables");
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());

		// showAll is added only when true; false sends no parameter at all rather than "false".
		if (showAll)
			mURLBuilder.setParameter("showAll", "true");
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				// One variable is reused for all five arrays. Each list is sorted right after it
				// is filled, so an exception in a later array leaves the earlier lists already
				// sorted.
				JSONArray jsonArray;

				jsonArray = mJSONResponse.getJSONArray("alcoIngr");
				for (int i = 0; i < jsonArray.length(); i++) {
					Category category = Category.parse(jsonArray.getJSONObject(i));
					data.categoriesIngrediendsAlco.add(category);
				}
				Collections.sort(data.categoriesIngrediendsAlco, new SortByName());

				jsonArray = mJSONResponse.getJSONArray("nonAlco");
				for (int i = 0; i < jsonArray.length(); i++) {
					Category category = Category.parse(jsonArray.getJSONObject(i));
					data.categoriesIngrediendsNonAlco.add(category);
				}
				Collections.sort(data.categoriesIngrediendsNonAlco, new SortByName());

				jsonArray = mJSONResponse.getJSONArray("glases");
				for (int i = 0; i < jsonArray.length(); i++) {
					Category category = Category.parse(jsonArray.getJSONObject(i));
					data.categoriesGlasses.add(category);
				}
				Collections.sort(data.categoriesGlasses, new SortByName());

				jsonArray = mJSONResponse.getJSONArray("styles");
				for (int i = 0; i < jsonArray.length(); i++) {
					Category category = Category.parse(jsonArray.getJSONObject(i));
					data.categoriesStyles.add(category);
				}
				Collections.sort(data.categoriesStyles, new SortByName());

				jsonArray = mJSONResponse.getJSONArray("tastes");
				for (int i = 0; i < jsonArray.length(); i++) {
					Category category = Category.parse(jsonArray.getJSONObject(i));
					data.categoriesTastes.add(category);
				}
				Collections.sort(data.categoriesTastes, new SortByName());

			} catch (Exception e) {

			}
		}
		return data;
	}
}
