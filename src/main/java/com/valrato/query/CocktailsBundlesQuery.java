/*
 * Requests the cocktail bundles with the content and user tokens, then reads the total cocktail
 * count, its picture and the bundle list from the response. Every key is optional: a missing one
 * gives 0, an empty string or an empty list.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.CocktailBundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CocktailsBundlesQuery extends WebQuery {
	public class Data extends WebQueryData {
		public int all_cocktails_count;
		public String all_cocktails_picture;
		public ArrayList<CocktailBundle> bundles;

		/**
		 * all_cocktails_picture is not set here, so it is null rather than empty when the request
		 * fails.
		 */
		public Data() {
			all_cocktails_count = 0;
			bundles = new ArrayList<CocktailBundle>();
		}
	}

	public CocktailsBundlesQuery(final AppSettings settings) {
		super("GET");
		mURLBuilder.setPath("cocktails/GetBundles");
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());
		mURLBuilder.setParameter(WebQuery.USER_TOKEN, settings.getUserToken());
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				data.all_cocktails_count = mJSONResponse.optInt("all_cocktails_count", 0);
				data.all_cocktails_picture = mJSONResponse.optString("all_cocktails_picture", "");
				final JSONArray jsonArray = mJSONResponse.optJSONArray("bundles");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						data.bundles.add(CocktailBundle.parse(jsonArray.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
