/*
 * Fetches one review by id with a GET to reviews/ followed by the id. After getResponse has run,
 * getData copies the title and picture and parses each block in order.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Block;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Loads one review article of the cocktails section by id: its title, picture and blocks.
 */
public class ReviewQuery extends WebQuery {

    @Override
    public Data getData() {
        Data data = new Data();

        if(getResult()) {
            data.title = mJSONResponse.optString("title");
            data.picture = mJSONResponse.optString("picture");

            // A missing or non-array blocks value gives null, and the loop condition then ends the
            // loop at once, leaving blocks empty.
            JSONArray blocks = mJSONResponse.optJSONArray("blocks");
            for(int i=0; blocks != null && i<blocks.length(); ++i)
                data.blocks.add(Block.parse(blocks.optJSONObject(i), -1));
        }

        return data;
    }

    public class Data extends WebQueryData {
        public String title;
        public String picture;
        public ArrayList<Block> blocks = new ArrayList<Block>();
    }

    public ReviewQuery(final AppSettings settings, final String reviewId) {
        super("GET");

        mURLBuilder.setPath("reviews/" + reviewId);
        mURLBuilder.setParameter(DEVICE_TOKEN, settings.getContentToken());
    }
}
