/*
 * Fetches the bar types available in a city and returns them sorted by name, ignoring case.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class CategoriesQuery extends WebQuery {

  public CategoriesQuery(AppSettings appSettings, int cityId) {

    super("GET");

    mURLBuilder.setPath("bars2/getTypesByCity");

    mURLBuilder.setParameter(DEVICE_TOKEN, appSettings.getContentToken());
    mURLBuilder.setParameter("cityId", Integer.toString(cityId));
  }

  @Override
  public Data getData() {
    Data data = new Data();

    if (getResult()) {
      try {
        JSONArray items = mJSONResponse.getJSONArray("types");
        // The default empty list is replaced only once types is found. A parse error midway leaves
        // a partly filled, unsorted list.
        data.categories = new ArrayList<Category>();
        for (int i = 0; i < items.length(); i++)
          data.categories.add(Category.parse(items.getJSONObject(i)));

        // compareToIgnoreCase treats "bar" and "Bar" as equal and puts "beer" after both.
        Collections.sort(data.categories, new SortCategoriesByName());

      }
      catch (Exception e) {
      }
    }
    return data;
  }

  public class Data extends WebQueryData {
    public ArrayList<Category> categories = new ArrayList<Category>();
  }

  private class SortCategoriesByName implements Comparator<Category> {

    public int compare(Category c1, Category c2) {

      return c1.name.compareToIgnoreCase(c2.name);
    }
  }
}
