/*
 * Fetches translated blocks of a cocktail for one language and parses each element of the
 * translations array into a Block. A missing or empty array leaves blocks empty, and a JSON error
 * stops the loop while keeping blocks already parsed.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Block;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TranslateCocktailQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            try {
                // optJSONArray returns null instead of throwing when translations is absent or not
                // an array, hence the null check.
                JSONArray translations = mJSONResponse.optJSONArray("translations");

                if(translations != null && translations.length() > 0) {
                    for(int i=0; i<translations.length(); ++i)
                        data.blocks.add(Block.parse(translations.getJSONObject(i), -1));
                }
            } catch(JSONException e) { }
        }

        return data;
    }

    public class Data extends WebQueryData {
        public ArrayList<Block> blocks = new ArrayList<Block>();
    }

    public TranslateCocktailQuery(final AppSettings settings, final String cocktailId, final String lang) {
        super("GET");

        mURLBuilder.setPath("cocktails/GetTranslate");
        mURLBuilder.setParameter("device_token", settings.getContentToken());
        mURLBuilder.setParameter("id", cocktailId);
        mURLBuilder.setParameter("lang", lang);
    }
}
