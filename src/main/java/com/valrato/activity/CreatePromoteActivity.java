/*
 * Collects a new bar event and sends it with CreatePromoteQuery. Tapping the bar name first runs
 * SelectBarTask to learn the current city's name and then opens Bars4NewPromoteActivity; that
 * screen's result sets barId and the shown bar name. Each of the four date fields opens a picker
 * that writes one Date into dates, and the gallery pick stores a picture Uri. The create button
 * checks the bar, the caption and the start date before CreatePromoteTask sends everything. The
 * server's success flag then decides between the thank-you box and the error box.
 */
package com.valrato.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.query.CitiesQuery;
import com.valrato.query.CreatePromoteQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Bar4CreatePromote;
import com.valrato.types.City;

import java.util.Calendar;
import java.util.Date;

/**
 * A new event of a bar: title, text, start date and the optional end date, times and picture. The
 * bar is picked in Bars4NewPromoteActivity, which keeps it first among the recently used bars.
 */
public class CreatePromoteActivity extends BasicActivity {

	private static final int SELECT_BAR = 1;
	private static final int CHOOSE_FROM_GALLERY = 2;

	/**
	 * Each field's click handler passes its own index, so this array's order decides which slot of
	 * dates a field writes.
	 */
	private static final int[] DATE_FIELDS = { R.id.et_start_date, R.id.et_start_time, R.id.et_finish_date, R.id.et_finish_time };

	private TextView tvBar;
	private EditText etCaption;
	private EditText etDescription;
	private ImageView ivPicture;

	/**
	 * -1 means no bar has been chosen yet. It is also the value when the picker's result has no
	 * "bar_id".
	 */
	private int barId = -1;
	/**
	 * Start date, start time, finish date and finish time, in the order of DATE_FIELDS.
	 */
	private Date[] dates = new Date[4];
	private Uri pictureUri;

	public CreatePromoteActivity() {
		super(R.layout.activity_create_promote);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tvBar = (TextView) findViewById(R.id.tv_bar_name);
		tvBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SelectBarTask().execute();
			}
		});
		etCaption = (EditText) findViewById(R.id.et_caption);
		etDescription = (EditText) findViewById(R.id.et_description);

		for (int i = 0; i < DATE_FIELDS.length; i++) {
			// A final copy of i is needed because the anonymous listener captures it.
			final int index = i;
			findViewById(DATE_FIELDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickDate(index, (EditText) v);
				}
			});
		}

		ivPicture = (ImageView) findViewById(R.id.iv_picture);
		findViewById(R.id.tv_choose_from_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, CHOOSE_FROM_GALLERY);
			}
		});

		findViewById(R.id.btn_create_event).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar and the start date are needed before anything is sent.
				if (barId == -1)
					CommonHelper.showMessageBox(CreatePromoteActivity.this, "", getString(R.string.select_bar), false);
				else if (etCaption.getText().toString().trim().length() == 0)
					CommonHelper.showMessageBox(CreatePromoteActivity.this, "", getString(R.string.create_event_need_caption), false);
				else if (dates[0] == null)
					CommonHelper.showMessageBox(CreatePromoteActivity.this, "", getString(R.string.create_event_need_start_date), false);
				else
					new CreatePromoteTask().execute();
			}
		});
	}

	/**
	 * Even indexes are dates, odd ones times; the field shows the value as it is sent.
	 */
	private void pickDate(final int index, final EditText field) {
		// The picker opens on the stored value if one was set, and otherwise on the current time.
		final Calendar calendar = Calendar.getInstance();
		if (dates[index] != null)
			calendar.setTime(dates[index]);
		if (index % 2 == 0) {
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Only year, month and day change, so a new date keeps the calendar's time of
					// day, which for a first pick is the current time. The start date and start
					// time are separate Date objects in dates[0] and dates[1], so the time is not
					// folded into the date here.
					calendar.set(year, month, day);
					dates[index] = calendar.getTime();
					field.setText(CommonHelper.getDateString(CreatePromoteActivity.this, dates[index], null));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			// The time picker opens in 24-hour mode.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// Seconds and milliseconds are left as they were, and on a first pick the date
					// part of this Date is today.
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					dates[index] = calendar.getTime();
					field.setText(CommonHelper.getTimeString(CreatePromoteActivity.this, dates[index], null));
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or a result without data, leaves the current bar and picture
		// unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case SELECT_BAR:
				barId = data.getIntExtra("bar_id", -1);
				// The picked bar is stored among the recently used ones, which this screen's
				// settings may hold from an earlier pick.
				for (Bar4CreatePromote bar : new AppSettings(this).getRecentlyUsedBars4CreatePromote())
					if (bar.id == barId) {
						tvBar.setText(bar.name);
						break;
					}
				break;
			case CHOOSE_FROM_GALLERY:
				// Only the content Uri is kept and shown, and it is passed as it is to
				// CreatePromoteQuery.
				pictureUri = data.getData();
				ivPicture.setImageURI(pictureUri);
				ivPicture.setVisibility(View.VISIBLE);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finds the name of the user's city, which the bar picker shows, and opens the picker.
	 */
	private class SelectBarTask extends QueryTask<Void, Void, CitiesQuery> {

		@Override
		protected CitiesQuery doInBackground(Void... params) {
			CitiesQuery query = new CitiesQuery(appSettings);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CitiesQuery query) {
			Intent intent = new Intent(CreatePromoteActivity.this, Bars4NewPromoteActivity.class);
			// The picker gets the city id from the settings. "city_name" is added only when a
			// loaded city has that id.
			intent.putExtra("city_id", appSettings.getCityId());
			for (City city : query.getData().cities)
				if (city.id == appSettings.getCityId())
					intent.putExtra("city_name", city.name);
			startActivityForResult(intent, SELECT_BAR);
			super.onPostExecute(query);
		}
	}

	private class CreatePromoteTask extends QueryTask<Void, Void, CreatePromoteQuery> {

		@Override
		protected CreatePromoteQuery doInBackground(Void... params) {
			// Caption and description are trimmed, and unset dates are passed as null, so only the
			// start date is sure to be present.
			CreatePromoteQuery query = new CreatePromoteQuery(appSettings, barId, etCaption.getText().toString().trim(),
					etDescription.getText().toString().trim(), dates[0], dates[1], dates[2], dates[3], pictureUri);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CreatePromoteQuery query) {
			if (checkResult(query)) {
				if (query.getData().success)
					CommonHelper.showMessageBox(CreatePromoteActivity.this, "", getString(R.string.thank_you), true);
				else
					showErrorBox(0, false);
			}
			super.onPostExecute(query);
		}
	}
}
