/*
 * Reports wrong information about a bar. The tokens, bar id, type and text go in nameValuePairs
 * rather than in the URL, and getData reads back a success flag and an error code.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class BarWrongInfoQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            // Missing keys give false and 0, the same as the defaults when getResult fails, so a
            // missing answer reads as a failure.
            data.success = mJSONResponse.optBoolean("success");
            data.error = mJSONResponse.optInt("error");
        }

        return data;
    }

    public class Data extends WebQueryData {
        public boolean success = false;
        public int error = 0;
    }

    public BarWrongInfoQuery(final AppSettings settings, final String barId, final int type, final String text) {
        super();

        mURLBuilder.setPath("bars2/wrongInfo");
        nameValuePairs.add(new BasicNameValuePair(DEVICE_TOKEN, settings.getContentToken()));
        nameValuePairs.add(new BasicNameValuePair(USER_TOKEN, settings.getUserToken()));
        nameValuePairs.add(new BasicNameValuePair("bar_id", barId));
        nameValuePairs.add(new BasicNameValuePair("type", Integer.toString(type)));
        nameValuePairs.add(new BasicNameValuePair("text", text));
    }
}
