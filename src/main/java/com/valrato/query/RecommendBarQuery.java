/*
 * Posts a bar recommendation as a form to bars2/recommend, sending the device token and the bar's
 * details. After getResponse has run, getData reads back only the answer's success flag.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a bar that the list lacks, for the service to add.
 */
public class RecommendBarQuery extends WebQuery {

	public RecommendBarQuery(AppSettings settings, String title, String address, String city, String country, String info) {
		super("POST");
		mURLBuilder.setPath("bars2/recommend");

		nameValuePairs.add(new BasicNameValuePair("device_token", settings.getContentToken()));
		// The user_token pair goes only when the stored token is non-empty; the device token is
		// always sent.
		if (settings.getUserToken().length() > 0)
			nameValuePairs.add(new BasicNameValuePair("user_token", settings.getUserToken()));
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("address", address));
		nameValuePairs.add(new BasicNameValuePair("city", city));
		nameValuePairs.add(new BasicNameValuePair("country", country));
		nameValuePairs.add(new BasicNameValuePair("info", info));
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult())
			data.success = mJSONResponse.optBoolean("success");
		return data;
	}

	public class Data extends WebQueryData {
		public boolean success = false;
	}
}
