/*
 * Pages through a city's events with a GET on "barPromoteActivities/events", sending both tokens,
 * the city id, the offset and the limit. It parses the "events" array into Event4List items.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Event4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class EventsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // Parsing stops quietly at the first exception and keeps the events read before it; a
        // missing array gives an empty list.
        try {
            if(getResult()) {
                JSONArray events = mJSONResponse.getJSONArray("events");

                for(int i=0; i<events.length(); ++i) {
                    data.events.add(Event4List.parse(events.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public ArrayList<Event4List> events = new ArrayList<Event4List>();
    }

    public EventsQuery(final AppSettings settings, final int cityId, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("barPromoteActivities/events");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("city_id", Integer.toString(cityId));
        mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
        mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(limit));
    }
}
