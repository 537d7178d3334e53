/*
 * Fetches an activity's title, short description and description translated into one language,
 * reading them from the reply's result object.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateEventQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            try {
                // If result is missing, getJSONObject throws, the stack trace is printed and all
                // three fields stay null; otherwise missing fields become empty strings.
                JSONObject objectResult = mJSONResponse.getJSONObject("result");

                data.title = objectResult.optString("title", "");
                data.short_description = objectResult.optString("short_description", "");
                data.description = objectResult.optString("description", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public class Data extends WebQueryData {
        public String title;
        public String short_description;
        public String description;
    }

    public TranslateEventQuery(final AppSettings settings, final int id, final String lang) {
        super("GET");

        mURLBuilder.setPath("barPromoteActivities/translate");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        // The user token is sent as well as the device token, unlike the other translate queries,
        // which send only the device token.
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("activity_id", Integer.toString(id));
        mURLBuilder.setParameter("lang", lang);
    }
}
