/*
 * Fetches a bar's comments with a GET on "barCommentAndPhoto/list", sending the device token and
 * bar id but no user token. It parses the "comments" array into Comment items.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Comment;

import java.util.ArrayList;

import org.json.JSONArray;

public class CommentsQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        // Any exception stops parsing quietly and keeps the comments read so far; a missing array
        // or a failed request gives an empty list.
        try {
            if(getResult()) {
                JSONArray comments = mJSONResponse.getJSONArray("comments");

                for(int i=0; i<comments.length(); ++i) {
                    data.comments.add(Comment.parse(comments.getJSONObject(i)));
                }
            }
        } catch (Exception e) { }

        return data;
    }

    public class Data extends WebQueryData {
        public ArrayList<Comment> comments = new ArrayList<Comment>();
    }

    public CommentsQuery(final AppSettings settings, final int barId) {
        super("GET");

        mURLBuilder.setPath("barCommentAndPhoto/list");
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
        mURLBuilder.setParameter("bar_id", Integer.toString(barId));
    }
}
