/*
 * Fetches a brand with a GET on "brands/<id>", sending only the device token.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

/**
 * Loads one brand by id: its name, picture and text.
 */
public class BrandQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // optString gives "" for a missing key, while a failed getResult leaves all three fields
        // null, so callers must allow for both.
        if(getResult()) {
            data.name = mJSONResponse.optString("name");
            data.picture = mJSONResponse.optString("picture");
            data.text = mJSONResponse.optString("text");
        }

        return data;
    }

    public class Data extends WebQueryData {
        public String name;
        public String picture;
        public String text;
    }

    public BrandQuery(final AppSettings settings, final int brandId) {
        super("GET");

        mURLBuilder.setPath("brands/" + brandId);
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
    }
}
