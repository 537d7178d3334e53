/*
 * Reports wrong information about an event with a POST to "barPromoteActivities/wrongInfo". Both
 * tokens, the activity id, a type and the text go as form pairs, and getData reads only the
 * success flag.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class EventWrongInfoQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            // A missing flag or a failed request leaves false, so only an explicit true counts as
            // sent.
            data.success = mJSONResponse.optBoolean("success");
        }

        return data;
    }

    public class Data extends WebQueryData {
        public boolean success = false;
    }

    public EventWrongInfoQuery(final AppSettings settings, final int activityId, final int type, final String text) {
        super("POST");

        mURLBuilder.setPath("barPromoteActivities/wrongInfo");
        nameValuePairs.add(new BasicNameValuePair(DEVICE_TOKEN, settings.getContentToken()));
        nameValuePairs.add(new BasicNameValuePair(USER_TOKEN, settings.getUserToken()));
        nameValuePairs.add(new BasicNameValuePair("activity_id", Integer.toString(activityId)));
        nameValuePairs.add(new BasicNameValuePair("type", Integer.toString(type)));
        nameValuePairs.add(new BasicNameValuePair("text", text));
    }
}
