/*
 * Posts a request removing one bar, by id, from the user's favourites, with all values sent as
 * body pairs, and reports the reply's success flag.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class RemoveFavoriteBarQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult())
            data.success = mJSONResponse.optBoolean("success");

        return data;
    }

    public class Data extends WebQueryData {
        public boolean success = false;
    }

    public RemoveFavoriteBarQuery(final AppSettings settings, final int id) {
        super("POST");

        mURLBuilder.setPath("userBarFavorites/rem");
        nameValuePairs.add(new BasicNameValuePair(DEVICE_TOKEN, settings.getContentToken()));
        nameValuePairs.add(new BasicNameValuePair(USER_TOKEN, settings.getUserToken()));
        nameValuePairs.add(new BasicNameValuePair("user_id", settings.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("bar_id", Integer.toString(id)));
    }
}
