/*
 * Fetches one bar by id from "bars3/<id>", sending the device and user tokens, and parses the
 * whole response into a Bar.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Bar;

public class BarQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // When getResult fails, bar stays null.
        if(getResult()) {
            data.bar = Bar.parse(mJSONResponse);
        }

        return data;
    }

    public class Data extends WebQueryData {
        public Bar bar;
    }

    public BarQuery(final AppSettings settings, final String barId) {
        super();

        mURLBuilder.setPath("bars3/" + barId);
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
    }
}
