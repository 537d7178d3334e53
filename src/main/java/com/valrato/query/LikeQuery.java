/*
 * Adds a like for an item given by type and id, with both tokens as URL parameters, and reads back
 * the item's new likes count.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

public class LikeQuery extends WebQuery {

    /**
     * What is liked, as the server numbers it.
     */
    public static final int COCKTAILS = 3;

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            // Stays 0 when the key is missing or the request failed, the same as an item with no
            // likes.
            data.likes_count = mJSONResponse.optInt("likes_count");
        }

        return data;
    }

    public class Data extends WebQueryData {
        public int likes_count = 0;
    }

    public LikeQuery(final AppSettings settings, final int type, final String id, final String extra) {
        super();

        mURLBuilder.setPath("likes/add");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter(USER_TOKEN, settings.getUserToken());
        mURLBuilder.setParameter("type", Integer.toString(type));
        mURLBuilder.setParameter("id", id);
    }
}
