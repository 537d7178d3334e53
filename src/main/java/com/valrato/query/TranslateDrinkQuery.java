/*
 * Fetches a drink's three translated text fields and its facts for one language, passing the facts
 * argument through as factsids. getData reads all of them from the translations object of the
 * reply.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Fact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateDrinkQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            try {
                // translations is required: without it getJSONObject throws and all three strings
                // stay null, while a present object gives empty-string defaults for missing
                // fields.
                JSONObject translations = mJSONResponse.getJSONObject("translations");

                data.history = translations.optString("history", "");
                data.how_do = translations.optString("how_do", "");
                data.with_drink = translations.optString("with_what_drink", "");

                JSONArray factsArray = translations.optJSONArray("iFactsWithId");

                // The null test in the loop condition skips facts when iFactsWithId is absent; a
                // bad element ends the loop with earlier facts kept.
                for(int i=0; factsArray != null && i<factsArray.length(); ++i)
                    data.facts.add(Fact.parse(factsArray.getJSONObject(i)));
            } catch(JSONException e) { }
        }

        return data;
    }

    public class Data extends WebQueryData {
        public String history;
        public String how_do;
        public String with_drink;
        public ArrayList<Fact> facts = new ArrayList<Fact>();
    }

    public TranslateDrinkQuery(final AppSettings settings, final String drinkId, final String lang, final String facts) {
        super("GET");

        mURLBuilder.setPath("drinks/GetTranslate");
        mURLBuilder.setParameter("device_token", settings.getContentToken());
        mURLBuilder.setParameter("id", drinkId);
        mURLBuilder.setParameter("lang", lang);
        mURLBuilder.setParameter("factsids", facts);
    }
}
