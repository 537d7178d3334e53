/*
 * Fetches bar bundles for the city held in the settings, along with the counts and cover pictures
 * of the events, deals and all-bars groups. The request is a GET whose tokens and city id travel
 * in the query string.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.BarBundle;
import com.valrato.types.BarsBundlesQueryData;

import org.json.JSONArray;
import org.json.JSONException;

public class BarsBundlesQuery extends WebQuery {

  public BarsBundlesQuery(AppSettings appSettings) {

    super("GET");

    mURLBuilder.setPath("barBundles");

    mURLBuilder.setParameter(DEVICE_TOKEN, appSettings.getContentToken());
    mURLBuilder.setParameter(USER_TOKEN, appSettings.getUserToken());
    mURLBuilder.setParameter("city_id", Integer.toString(appSettings.getCityId()));
  }

  @Override
  public BarsBundlesQueryData getData() {
    BarsBundlesQueryData data = new BarsBundlesQueryData();
    if (getResult()) {
      try {
        // Every summary field has a default, so a reply missing them yields zero counts and empty
        // picture strings.
        data.events_count = mJSONResponse.optInt("events_count", 0);
        data.events_picture = mJSONResponse.optString("events_picture", "");
        data.deals_count = mJSONResponse.optInt("deals_count", 0);
        data.deals_picture = mJSONResponse.optString("deals_picture", "");
        data.all_bars_count = mJSONResponse.optInt("all_bars_count", 0);
        data.all_bars_picture = mJSONResponse.optString("all_bars_picture","");
        JSONArray items = mJSONResponse.optJSONArray("bundles");
        // A missing bundles array adds nothing. A JSONException while reading one element stops
        // the loop and keeps the bundles added before it.
        if (items != null) {
          for (int i = 0; i < items.length(); i++)
            data.bundles.add(BarBundle.parse(items.getJSONObject(i)));
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return data;
  }
}
