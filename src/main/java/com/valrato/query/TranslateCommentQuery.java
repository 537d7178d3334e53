/*
 * Fetches a translated comment text through either of two GET endpoints, chosen by which
 * constructor is used; both share the same reply parsing into one text field.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

public class TranslateCommentQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // text stays null on a failed request and is an empty string when the reply lacks text.
        if(getResult()) data.text = mJSONResponse.optString("text");

        return data;
    }

    public class Data extends WebQueryData {
        public String text;
    }

    public TranslateCommentQuery(final AppSettings settings, final int commentId, final String lang) {
        super("GET");

        mURLBuilder.setPath("barCommentAndPhoto/translate");
        mURLBuilder.setParameter("device_token", settings.getContentToken());
        mURLBuilder.setParameter("comment_id", Integer.toString(commentId));
        mURLBuilder.setParameter("lang", lang);
    }

    /**
     * Here the comment id is a string and the bar id is also sent, against the
     * translate_foursquare path; the int-id constructor above uses the translate path.
     */
    public TranslateCommentQuery(final AppSettings settings, final String translateId, final int barId, final String lang) {
        super("GET");

        mURLBuilder.setPath("barCommentAndPhoto/translate_foursquare");
        mURLBuilder.setParameter("device_token", settings.getContentToken());
        mURLBuilder.setParameter("comment_id", translateId);
        mURLBuilder.setParameter("bar_id", Integer.toString(barId));
        mURLBuilder.setParameter("lang", lang);
    }
}
