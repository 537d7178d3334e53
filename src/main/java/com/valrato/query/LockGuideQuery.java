/*
 * Sends a GET that marks the guide as viewed, carrying only the device token; getData ignores the
 * reply and returns an empty Data whatever the outcome.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

public class LockGuideQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            // Do nothing...
        }

        return data;
    }

    public class Data extends WebQueryData {

    }

    public LockGuideQuery(final AppSettings settings) {
        super("GET");

        mURLBuilder.setPath("clients/SetGuideAsViewed");

        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
    }
}
