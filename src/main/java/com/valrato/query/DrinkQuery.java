/*
 * Fetches a drink with a GET on "drinks/<id>", sending only the device token.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Fact;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads one drink by id: its name, picture, history, how to drink it, what to drink it with and
 * its facts.
 */
public class DrinkQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // If getResult fails the strings stay null and facts stays empty; otherwise a missing key
        // gives "".
        if(getResult()) {
            data.name = mJSONResponse.optString("name");
            data.picture = mJSONResponse.optString("picture");
            data.history = mJSONResponse.optString("history");
            data.how_do = mJSONResponse.optString("how_do");
            // The server's key is "with_what_drink", stored as with_drink.
            data.with_drink = mJSONResponse.optString("with_what_drink");

            JSONArray factsArray = mJSONResponse.optJSONArray("facts");
            // The null check lets a response without "facts" leave the list empty instead of
            // failing; facts keep their server order.
            for(int i=0; factsArray != null && i<factsArray.length(); ++i)
                data.facts.add(Fact.parse(factsArray.optJSONObject(i)));
        }

        return data;
    }

    public class Data extends WebQueryData {
        public String name;
        public String picture;
        public String history;
        public String how_do;
        public String with_drink;
        public ArrayList<Fact> facts = new ArrayList<Fact>();
    }

    public DrinkQuery(final AppSettings settings, final String drinkId) {
        super("GET");

        mURLBuilder.setPath("drinks/" + drinkId);
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
    }
}
