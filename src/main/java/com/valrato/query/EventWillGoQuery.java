/*
 * Builds a GET request that records whether the user will attend one activity, and reads back a
 * single success flag from the JSON reply.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

public class EventWillGoQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            // optBoolean falls back to false when success is missing, so such a reply reads as
            // failure.
            data.success = mJSONResponse.optBoolean("success", false);
        }

        return data;
    }

    public class Data extends WebQueryData {
        public boolean success = false;
    }

    public EventWillGoQuery(final AppSettings settings, final int id, final boolean willGo) {
        super("GET");

        mURLBuilder.setPath("barPromoteActivities/iWillGo");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("user_id", settings.getUserId());
        mURLBuilder.setParameter("activity_id", Integer.toString(id));
        // willGo true sends status "2"; false sends "1".
        mURLBuilder.setParameter("status", willGo ? "2" : "1");
    }
}
