/*
 * Requests one page of the user's deals, sized by offset and limit, and parses the reply into a
 * total count, two new-item counters and a list of Deal4List objects. Every Data field starts at
 * zero or empty, so a failed request or a parse error leaves those defaults, with any deals parsed
 * before the error kept.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Deal4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyDealsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                // count is required: getInt throws when it is missing, the catch skips everything
                // after it, and the counters and list stay at their defaults.
                data.count = mJSONResponse.getInt("count");

                data.new_events_count = mJSONResponse.optInt("new_events_count", 0);
                data.new_deals_count = mJSONResponse.optInt("new_deals_count", 0);

                JSONArray deals = mJSONResponse.getJSONArray("deals");

                for(int i=0; i<deals.length(); ++i) {
                    data.deals.add(Deal4List.parse(deals.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public int count = 0;
        public int new_events_count = 0;
        public int new_deals_count = 0;
        public ArrayList<Deal4List> deals = new ArrayList<Deal4List>();
    }

    public MyDealsQuery(final AppSettings settings, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("MyPlaces/deals");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("user_id", settings.getUserId());
        mURLBuilder.setParameter("offset", Integer.toString(offset));
        mURLBuilder.setParameter("limit", Integer.toString(limit));
    }
}
