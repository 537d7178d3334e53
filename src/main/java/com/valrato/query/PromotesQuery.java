/*
 * Requests a page of promoted activities for the current city and user location, and parses each
 * entry as either a deal or an event into one list. The list is created before getResult() is
 * checked, so callers get an empty, non-null promotes list even when the request fails.
 */
package com.valrato.query;

import android.location.Location;

import com.valrato.settings.AppSettings;
import com.valrato.types.Deal4List;
import com.valrato.types.Event4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class PromotesQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();
        data.promotes = new ArrayList<Event4List>();

        if(getResult()) {
            try {
                // optInt gives 0 when count is missing, so, unlike events, it is not required.
                data.count    = mJSONResponse.optInt("count");

                JSONArray eventsArray = mJSONResponse.getJSONArray("events");

                for(int i=0; i<eventsArray.length(); ++i) {
                    // activity_type 2 selects Deal4List and any other value selects Event4List;
                    // both go into the Event4List list, so Deal4List.parse returns a type
                    // assignable to it. A missing activity_type makes getInt throw and ends the
                    // loop, keeping earlier entries.
                    if(eventsArray.getJSONObject(i).getInt("activity_type") == 2)
                        data.promotes.add(Deal4List.parse(eventsArray.getJSONObject(i)));
                    else data.promotes.add(Event4List.parse(eventsArray.getJSONObject(i)));
                }
            } catch (Exception e) { }
        }

        return data;
    }

    public class Data extends WebQueryData {
        public int count;
        public ArrayList<Event4List> promotes;
    }

    public PromotesQuery(final AppSettings settings, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("BarPromoteActivities/eventsList");

        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());

        int city = settings.getCityId();
        // A city id of -1 is sent as "0"; any other id, e.g. 5, is sent as "5".
        mURLBuilder.setParameter("city_id", city == -1 ? "0" : Integer.toString(city));
        mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
        mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(limit));

        Location location = settings.getUserLocation();
        mURLBuilder.setParameter("lat", Double.toString(location.getLatitude()));
        mURLBuilder.setParameter("long", Double.toString(location.getLongitude()));
    }
}
