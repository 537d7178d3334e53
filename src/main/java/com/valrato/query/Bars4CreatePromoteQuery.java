/*
 * Pages through bars for the promote lists with a GET. The city, an optional position and name
 * filter, the offset and the limit go in the URL, and getData turns the "bars" array into
 * Bar4CreatePromote items.
 */
package com.valrato.query;

import android.location.Location;

import com.valrato.settings.AppSettings;
import com.valrato.types.Bar4CreatePromote;

import java.util.ArrayList;

import org.json.JSONArray;

public class Bars4CreatePromoteQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // Any exception ends parsing quietly and keeps the bars read before it, so a bad fourth
        // item leaves three; a missing "bars" array gives an empty list.
        try {
            if(getResult()) {
                JSONArray bars = mJSONResponse.getJSONArray("bars");

                for(int i=0; i<bars.length(); ++i) {
                    data.bars.add(Bar4CreatePromote.parse(bars.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public ArrayList<Bar4CreatePromote> bars = new ArrayList<Bar4CreatePromote>();
    }

    /**
     * cityId -1 lists the bars of every city; a null filter lists them all.
     */
    public Bars4CreatePromoteQuery(final AppSettings settings, final int cityId, final Location location, final int offset, final int limit, final String filter) {
        super("GET");

        mURLBuilder.setPath("BarPromoteActivities/barsList");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("city_id", Integer.toString(cityId));
        // Without a location, no lat and long are sent.
        if(location != null) {
            mURLBuilder.setParameter("lat", Double.toString(location.getLatitude()));
            mURLBuilder.setParameter("long", Double.toString(location.getLongitude()));
        }
        mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
        mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(limit));
        // An empty filter is still sent; only null leaves the parameter out.
        if(filter != null) {
            mURLBuilder.setParameter("name", filter);
        }
    }
}
