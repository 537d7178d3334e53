/*
 * Builds a POST that creates a bar comment with a rating, share flags and an optional photo path.
 * It then reads the server's verdict, the comment count and the returned URLs from the JSON reply.
 */
package com.valrato.query;

import android.net.Uri;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

public class AddCommentQuery extends WebQuery {

  public AddCommentQuery(AppSettings appSettings, int barId, boolean rate_like, boolean rate_dislike, String userName, String text, Uri picture, boolean share_fb, boolean share_tw) {
    super("POST");

    mURLBuilder.setPath("barCommentAndPhoto/create");

    nameValuePairs.add(new BasicNameValuePair("device_token", appSettings.getContentToken()));

    nameValuePairs.add(new BasicNameValuePair("bar_id", Integer.toString(barId)));
    // Like wins if both flags are set: like sends 1, dislike sends 2, neither sends 0.
    if (rate_like)
      nameValuePairs.add(new BasicNameValuePair("bar_rate", "1"));
    else if (rate_dislike)
      nameValuePairs.add(new BasicNameValuePair("bar_rate", "2"));
    else
      nameValuePairs.add(new BasicNameValuePair("bar_rate", "0"));
    // A signed-in user, meaning a non-empty id, is identified by id and token. Otherwise the
    // free-text userName is sent instead.
    if (appSettings.getUserId().length() > 0) {
      nameValuePairs.add(new BasicNameValuePair("user_id", appSettings.getUserId()));
      nameValuePairs.add(new BasicNameValuePair("user_token", appSettings.getUserToken()));
    }
    else {
      nameValuePairs.add(new BasicNameValuePair("user_name", userName));
    }

    // text must be non-null; an empty string omits the field.
    if (text.length() > 0)
      nameValuePairs.add(new BasicNameValuePair("text", text));
    if (picture != null) {
      // The pair holds the URI's encoded path string.
      nameValuePairs.add(new BasicNameValuePair("photo", picture.getEncodedPath()));
    }
    // Share flags use 1 for yes and 2 for no.
    nameValuePairs.add(new BasicNameValuePair("share_fb", share_fb ? "1" : "2"));
    nameValuePairs.add(new BasicNameValuePair("share_tw", share_tw ? "1" : "2"));
  }

  @Override
  public Data getData() {
    Data data = new Data();
    if (getResult()) {
      try {
        // getBoolean runs first, so a missing success field skips every later read. That leaves
        // success null and the other fields at their defaults.
        data.success = mJSONResponse.getBoolean("success");
        data.comments_count = mJSONResponse.optInt("comments_count", 0);
        data.pictureUrl = mJSONResponse.optString("pictureUrl", "");
        data.shareUrl = mJSONResponse.optString("shareUrl", "");
        data.text_lang = mJSONResponse.optString("text_lang");
      }
      catch (Exception e) {}
    }
    return data;
  }

  public class Data extends WebQueryData {
    public Boolean success;
    public int comments_count = 0;
    public String pictureUrl;
    public String shareUrl;
    public String text_lang;
  }

}
