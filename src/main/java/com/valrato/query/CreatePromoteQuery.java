/*
 * Sends a POST that creates a promote event for a bar, passing its fields as form pairs rather
 * than URL parameters. It reports whether the server's error flag was false.
 */
package com.valrato.query;

import android.net.Uri;

import com.valrato.settings.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class CreatePromoteQuery extends WebQuery {
	public class Data extends WebQueryData {
		public boolean success;

		public Data() {
			success = false;
		}
	}

	public final int NO_ERROR = 0;

	public CreatePromoteQuery(AppSettings settings, int bar_id, String title, String text, Date dateStart, Date timeStart, Date dateFinish, Date timeFinish, Uri pictureUri) {
		super("POST");
		mURLBuilder.setPath("BarPromoteActivities/createEvent");

		nameValuePairs.add(new BasicNameValuePair("device_token", settings.getContentToken()));
		if (settings.getUserToken().length() > 0)
			nameValuePairs.add(new BasicNameValuePair("user_token", settings.getUserToken()));

		// Dates are sent as day.month.year and times as 24-hour hours:minutes, so 9:05 in the
		// evening becomes "21:05".
		SimpleDateFormat date_format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		SimpleDateFormat time_format = new SimpleDateFormat("HH:mm", Locale.getDefault());

		// dateStart is formatted without a null check and must be non-null. The end date and both
		// times are optional and are left out when null.
		nameValuePairs.add(new BasicNameValuePair("date_from", date_format.format(dateStart)));
		if (dateFinish != null) {
			nameValuePairs.add(new BasicNameValuePair("date_to", date_format.format(dateFinish)));
		}
		if (timeStart != null) {
			nameValuePairs.add(new BasicNameValuePair("time_from", time_format.format(timeStart)));
		}
		if (timeFinish != null) {
			nameValuePairs.add(new BasicNameValuePair("time_to", time_format.format(timeFinish)));
		}
		nameValuePairs.add(new BasicNameValuePair("title", title));
		nameValuePairs.add(new BasicNameValuePair("description", text));
		if (pictureUri != null)
			nameValuePairs.add(new BasicNameValuePair("image_picture", pictureUri.getEncodedPath()));
		nameValuePairs.add(new BasicNameValuePair("bar_id", Integer.toString(bar_id)));
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				// A missing or non-boolean error key makes getBoolean throw; the exception is
				// swallowed and success stays false.
				data.success = !mJSONResponse.getBoolean("error");
			} catch (Exception e) {
			}
		}
		return data;
	}

}
