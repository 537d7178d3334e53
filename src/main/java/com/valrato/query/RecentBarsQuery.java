/*
 * Requests one page of recently visited bars, sized by offset and limit, and parses the reply into
 * a total count, two new-item counters and a list of Bar4List objects. Fields start at zero or
 * empty, so a failed request or a parse error leaves those defaults, keeping bars parsed before
 * the error.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Bar4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class RecentBarsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        try {
            if(getResult()) {
                // A missing count makes getInt throw, so the whole parse is skipped; e.g. offset
                // 20 and limit 10 are sent as "20" and "10".
                data.count = mJSONResponse.getInt("count");

                data.new_events_count = mJSONResponse.optInt("new_events_count", 0);
                data.new_deals_count = mJSONResponse.optInt("new_deals_count", 0);

                JSONArray bars = mJSONResponse.getJSONArray("bars");

                for(int i=0; i<bars.length(); ++i) {
                    data.bars.add(Bar4List.parse(bars.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public int count = 0;
        public int new_events_count = 0;
        public int new_deals_count = 0;
        public ArrayList<Bar4List> bars = new ArrayList<Bar4List>();
    }

    public RecentBarsQuery(final AppSettings settings, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("MyPlaces/recent");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("user_id", settings.getUserId());
        mURLBuilder.setParameter("offset", Integer.toString(offset));
        mURLBuilder.setParameter("limit", Integer.toString(limit));
    }
}
