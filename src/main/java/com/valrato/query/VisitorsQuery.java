/*
 * Lists the users who will go to one promoted activity, given its id. After getResponse has run,
 * getData parses each entry of the visitors array into a Visitor.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Visitor;

import java.util.ArrayList;

import org.json.JSONArray;

public class VisitorsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // getJSONArray and getJSONObject throw on a missing or mistyped entry; the catch keeps the
        // visitors parsed before it, so a bad third entry yields two.
        try {
            if(getResult()) {
                JSONArray visitors = mJSONResponse.getJSONArray("visitors");

                for(int i=0; i<visitors.length(); ++i) {
                    data.visitors.add(Visitor.parse(visitors.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public ArrayList<Visitor> visitors = new ArrayList<Visitor>();
    }

    public VisitorsQuery(final AppSettings settings, final int eventId) {
        super("GET");

        mURLBuilder.setPath("barPromoteActivities/willGoUsers");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        // The id is sent as decimal text: 42 becomes activity_id=42.
        mURLBuilder.setParameter("activity_id", Integer.toString(eventId));
    }
}
