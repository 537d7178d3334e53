/*
 * Requests one page of the user's places, sized by offset and limit, and parses the reply into a
 * total count, two new-item counters and a list of MyBar objects. Fields start at zero or empty,
 * so a failed request or a parse error leaves those defaults, keeping bars parsed before the
 * error.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.MyBar;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyPlacesQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                data.count = mJSONResponse.getInt("count");

                data.new_events_count = mJSONResponse.optInt("new_events_count", 0);
                data.new_deals_count   = mJSONResponse.optInt("new_deals_count", 0);

                // bars must be an array; otherwise getJSONArray throws and the list stays empty
                // while the counts already read are kept.
                JSONArray bars = mJSONResponse.getJSONArray("bars");

                for(int i=0; i<bars.length(); ++i) {
                    data.bars.add(MyBar.parse(bars.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public int count = 0;
        public int new_events_count = 0;
        public int new_deals_count = 0;
        public ArrayList<MyBar> bars = new ArrayList<MyBar>();
    }

    public MyPlacesQuery(final AppSettings settings, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("MyPlaces");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("user_id", settings.getUserId());
        mURLBuilder.setParameter("offset", Integer.toString(offset));
        mURLBuilder.setParameter("limit", Integer.toString(limit));
    }
}
