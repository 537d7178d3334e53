/*
 * Fetches one bar promote activity by id and parses the whole response as a Deal, along with a
 * count of new promote activities that defaults to 0. If the request fails, deal stays null.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Deal;

public class DealQuery extends WebQuery {
	public class Data extends WebQueryData {
		public Deal deal;
		public int new_promote_acitivities;

		public Data() {
			new_promote_acitivities = 0;
		}
	}

	public DealQuery(final AppSettings settings, final int dealID) {
		super("GET");

		mURLBuilder.setPath("barPromoteActivities/" + Integer.toString(dealID));
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());
		mURLBuilder.setParameter(WebQuery.USER_TOKEN, settings.getUserToken());
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			data.deal = Deal.parse(mJSONResponse);
			data.new_promote_acitivities = mJSONResponse.optInt("new_promote_activity", 0);
		}
		return data;
	}
}
