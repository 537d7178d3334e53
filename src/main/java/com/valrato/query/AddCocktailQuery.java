/*
 * Builds a POST to cocktails/recommend that carries a user-entered cocktail as form fields.
 * Optional fields are sent only when they hold a value, and the reply says whether the server
 * accepted the cocktail.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AddCocktailQuery extends WebQuery {

  public final int NO_ERROR = 0;

  public AddCocktailQuery(AppSettings appSettings, String title, String desc, ArrayList<Integer> tastes, ArrayList<Integer> styles, int glass, int strong, String pic) {
    super("POST");

    mURLBuilder.setPath("cocktails/recommend");

    nameValuePairs.add(new BasicNameValuePair("device_token", appSettings.getContentToken()));

    // user_token is sent only when it is non-empty. getUserToken must not return null, because
    // length() is called on it.
    if (appSettings.getUserToken().length() > 0) {
      nameValuePairs.add(new BasicNameValuePair("user_token", appSettings.getUserToken()));
    }
    nameValuePairs.add(new BasicNameValuePair("title", title));
    if (desc != null && desc.length() > 0)
      nameValuePairs.add(new BasicNameValuePair("description", desc));

    // Ids are joined with commas and no spaces, so tastes [3, 7] becomes "3,7". A null or empty
    // list omits the field.
    if (tastes != null && tastes.size() > 0) {
      String val = "";
      for (int i = 0; i < tastes.size(); i++) {
        if (val.length() > 0)
          val += ",";
        val += Integer.toString(tastes.get(i));
      }
      nameValuePairs.add(new BasicNameValuePair("tastes", val));
    }
    if (styles != null && styles.size() > 0) {
      String val = "";
      for (int i = 0; i < styles.size(); i++) {
        if (val.length() > 0)
          val += ",";
        val += Integer.toString(styles.get(i));
      }
      nameValuePairs.add(new BasicNameValuePair("styles", val));
    }
    // A zero or negative glass or strength value counts as unset. Strength is sent under the key
    // proof.
    if (glass > 0)
      nameValuePairs.add(new BasicNameValuePair("glass", Integer.toString(glass)));
    if (strong > 0)
      nameValuePairs.add(new BasicNameValuePair("proof", Integer.toString(strong)));
    if (pic != null && pic.length() > 0)
      nameValuePairs.add(new BasicNameValuePair("picture", pic));
  }

  @Override
  public Data getData() {
    Data data = new Data();
    if (getResult()) {
      try {
        // A failed request, or a missing or non-boolean success field, leaves success false
        // because the exception is swallowed.
        data.success = mJSONResponse.getBoolean("success");
      }
      catch (Exception e) {
      }
    }
    return data;
  }

  public class Data extends WebQueryData {
    public boolean success = false;
  }

}
