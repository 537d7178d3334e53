/*
 * Fetches one bar promote activity by id and parses the whole response as an Event, along with the
 * new promote activity count, which is 0 when absent. When the request fails, event stays null and
 * the count stays 0.
 */
package com.valrato.query;

import com.valrato.settings.AppSettings;
import com.valrato.types.Event;

public class EventQuery extends WebQuery {
	public class Data extends WebQueryData {
		public Event event;
		public int new_promote_acitivities;

		public Data() {
			new_promote_acitivities = 0;
		}
	}

	public EventQuery(final AppSettings settings, final int eventID) {
		super("GET");

		mURLBuilder.setPath("barPromoteActivities/" + Integer.toString(eventID));
		mURLBuilder.setParameter(WebQuery.DEVICE_TOKEN, settings.getContentToken());
		mURLBuilder.setParameter(WebQuery.USER_TOKEN, settings.getUserToken());
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			data.event = Event.parse(mJSONResponse);
			data.new_promote_acitivities = mJSONResponse.optInt("new_promote_activity", 0);
		}
		return data;
	}
}
