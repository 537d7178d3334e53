/*
 * Requests one page of the user's events, sized by offset and limit, and parses the reply into a
 * total count, two new-item counters and a list of Event4List objects. Fields start at zero or
 * empty, so a failed request or a parse error leaves those defaults, keeping any events parsed
 * before the error.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Event4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyEventsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                // count is required here: a missing key makes getInt throw, and the catch skips
                // the counters and the events list.
                data.count = mJSONResponse.getInt("count");

                data.new_events_count = mJSONResponse.optInt("new_events_count", 0);
                data.new_deals_count = mJSONResponse.optInt("new_deals_count", 0);

                JSONArray events = mJSONResponse.getJSONArray("events");

                for(int i=0; i<events.length(); ++i) {
                    data.events.add(Event4List.parse(events.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public int count = 0;
        public int new_events_count = 0;
        public int new_deals_count = 0;
        public ArrayList<Event4List> events = new ArrayList<Event4List>();
    }

    public MyEventsQuery(final AppSettings settings, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("MyPlaces/events");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("user_id", settings.getUserId());
        mURLBuilder.setParameter("offset", Integer.toString(offset));
        mURLBuilder.setParameter("limit", Integer.toString(limit));
    }
}
