/*
 * Pages through a city's deals with a GET on "barPromoteActivities/deals", sending both tokens,
 * the city id, the offset and the limit. It parses the "deals" array into Deal4List items.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Deal4List;

import java.util.ArrayList;

import org.json.JSONArray;

public class DealsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // An exception on any item ends the loop quietly and keeps the deals parsed before it, so
        // a short list can mean a bad item as well as the end of the data.
        try {
            if(getResult()) {
                JSONArray deals = mJSONResponse.getJSONArray("deals");

                for(int i=0; i<deals.length(); ++i) {
                    data.deals.add(Deal4List.parse(deals.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public ArrayList<Deal4List> deals = new ArrayList<Deal4List>();
    }

    public DealsQuery(final AppSettings settings, final int cityId, final int offset, final int limit) {
        super("GET");

        mURLBuilder.setPath("barPromoteActivities/deals");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("city_id", Integer.toString(cityId));
        mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
        mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(limit));
    }
}
