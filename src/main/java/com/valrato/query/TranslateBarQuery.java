/*
 * Fetches a bar's text translated into the given language with a GET and exposes it as a single
 * string.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

public class TranslateBarQuery extends WebQuery {

    public class Data extends WebQueryData {
        public String text;
    }

    @Override
    public Data getData() {
        Data data = new Data();

        // text stays null if getResult() is false; optString returns an empty string when
        // translated_text is missing.
        if(getResult()) data.text = mJSONResponse.optString("translated_text");

        return data;
    }

    public TranslateBarQuery(final AppSettings settings, final String barId, final String lang) {
        super("GET");

        mURLBuilder.setPath("bars2/GetTranslate");
        mURLBuilder.setParameter("device_token",settings.getContentToken());
        mURLBuilder.setParameter("id", barId);
        mURLBuilder.setParameter("lang", lang);
    }
}
