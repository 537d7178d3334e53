/*
 * Fetches one user's profile: the constructor builds a GET to users/profile, and getData, called
 * after getResponse, parses the whole answer object into a Visitor.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Visitor;

public class ProfileQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            // The visitor is the answer object itself, not one of its fields; user stays null when
            // no JSON object came back.
            data.user = Visitor.parse(mJSONResponse);
        }

        return data;
    }

    public class Data extends WebQueryData {
        public Visitor user;
    }

    public ProfileQuery(final AppSettings settings, final String userId) {
        super("GET");

        mURLBuilder.setPath("users/profile");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        // A null userId leaves user_id out of the URL.
        mURLBuilder.setParameter(USER_ID, userId);
    }
}
