/*
 * Builds the GET for a page of bars, either across a city filtered by bar types or inside one
 * bundle, and parses the reply into a total and a page of list entries. When no explicit type list
 * is given, the filter comes from the categories checked in CategoriesManager, so that shared list
 * must be filled first. Paging uses offset and count, and an optional location adds coordinates.
 */
package com.valrato.query;

import android.location.Location;

import com.valrato.helpers.CategoriesManager;
import com.valrato.settings.AppSettings;
import com.valrato.types.Bar4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class BarsQuery extends WebQuery {

  public BarsQuery(AppSettings appSettings, int cityId, ArrayList<Integer> types, int sort, Location location, int offset, int count, String like) {

    super("GET");

    mURLBuilder.setPath("bars3/list");

    mURLBuilder.setParameter(DEVICE_TOKEN, appSettings.getContentToken());
    mURLBuilder.setParameter(USER_TOKEN, appSettings.getUserToken());
    mURLBuilder.setParameter("cities_id", Integer.toString(cityId));
    // sort 0 maps to server code 1, and every other value maps to 3.
    mURLBuilder.setParameter("sort", sort == 0 ? "1" : "3");
    mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
    mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(count));

    // A non-null search string replaces the type filter entirely, even when the string is empty.
    if (like != null)
      mURLBuilder.setParameter("name", like);
    else {
      // An explicit list wins over the checked categories. An empty list sends types_id as an
      // empty string.
      if (types != null) {
        String ids = "";
        for (int i = 0; i < types.size(); i++) {
          if (ids.length() > 0)
            ids += ",";
          ids += types.get(i).toString();
        }
        mURLBuilder.setParameter("types_id", ids);
      }
      else {
        // Checked category ids are joined with commas; for example, categories 4 and 9 checked
        // give "4,9". Nothing checked sends an empty value.
        String ids = "";
        for (int i = 0; i < CategoriesManager.getCategoriesCount(); i++) {
          if (CategoriesManager.isCategoryChecked(i)) {
            if (ids.length() > 0)
              ids += ",";
            ids += Integer.toString(CategoriesManager.getCategory(i).id);
          }
        }
        mURLBuilder.setParameter("types_id", ids);
      }
    }
    if (location != null) {
      mURLBuilder.setParameter("lat", String.valueOf(location.getLatitude()));
      mURLBuilder.setParameter("long", String.valueOf(location.getLongitude()));
    }
  }

  /**
   * Bundle variant: it takes no explicit type list and passes no method name to a superclass
   * constructor. Sort goes as sort_type and coordinates go as user_lat and user_long, unlike the
   * names used by the city variant.
   */
  public BarsQuery(AppSettings appSettings, int bundleId, int sort, Location location, int offset, int count, String like) {

    mURLBuilder.setPath("barBundles/" + Integer.toString(bundleId));

    mURLBuilder.setParameter(DEVICE_TOKEN, appSettings.getContentToken());
    mURLBuilder.setParameter(USER_TOKEN, appSettings.getUserToken());
    mURLBuilder.setParameter("sort_type", sort == 0 ? "1" : "3");
    mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
    mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(count));

    if (like != null)
      mURLBuilder.setParameter("name", like);
    else {
      String ids = "";
      for (int i = 0; i < CategoriesManager.getCategoriesCount(); i++) {
        if (CategoriesManager.isCategoryChecked(i)) {
          if (ids.length() > 0)
            ids += ",";
          ids += Integer.toString(CategoriesManager.getCategory(i).id);
        }
      }
      mURLBuilder.setParameter("types_id", ids);
    }
    if (location != null) {
      mURLBuilder.setParameter("user_lat", String.valueOf(location.getLatitude()));
      mURLBuilder.setParameter("user_long", String.valueOf(location.getLongitude()));
    }
  }

  @Override
  public Data getData() {
    Data data = new Data();
    if (getResult()) {
      try {
        // count is read first. If it or the bars array is absent, the exception is swallowed and
        // data keeps what was parsed so far, for example a total with no bars.
        data.total = mJSONResponse.getInt("count");
        JSONArray barsArray = mJSONResponse.getJSONArray("bars");
        for (int i = 0; i < barsArray.length(); i++)
          data.bars.add(Bar4List.parse(barsArray.getJSONObject(i)));
      }
      catch (Exception e) {
      }
    }
    return data;
  }

  public class Data extends WebQueryData {
    public int total = 0;
    public ArrayList<Bar4List> bars = new ArrayList<Bar4List>();
  }
}
