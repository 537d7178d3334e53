/*
 * Builds a POST to userBarFavorites that adds one bar to the signed-in user's favorites. It sends
 * the device and user tokens, user id and bar id, and reports success.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class AddFavoriteBarQuery extends WebQuery {

  public AddFavoriteBarQuery(AppSettings appSettings, int barId) {
    super("POST");

    mURLBuilder.setPath("userBarFavorites");

    nameValuePairs.add(new BasicNameValuePair(DEVICE_TOKEN, appSettings.getContentToken()));
    nameValuePairs.add(new BasicNameValuePair(USER_TOKEN, appSettings.getUserToken()));
    nameValuePairs.add(new BasicNameValuePair("user_id", appSettings.getUserId()));
    nameValuePairs.add(new BasicNameValuePair("bar_id", Integer.toString(barId)));
  }

  @Override
  public Data getData() {
    Data data = new Data();
    if (getResult()) {
      // optBoolean yields false for a missing or non-boolean field, so no try block is needed
      // here.
      data.success = mJSONResponse.optBoolean("success");
    }
    return data;
  }

  public class Data extends WebQueryData {
    public boolean success = false;
  }

}
