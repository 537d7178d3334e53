/*
 * Sends a bar recommendation typed into five fields. Each tap on the recommend button starts a
 * RecommendTask, which reads the fields and sends a RecommendBarQuery. When the server reports
 * success, it thanks the user in a box that closes the screen when dismissed.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.query.RecommendBarQuery;

/**
 * Recommends a bar that the list lacks: its name, address, city, country and a note.
 */
public class RecommendBarActivity extends BasicActivity {

	private EditText editTitle;
	private EditText editAddress;
	private EditText editCity;
	private EditText editCountry;
	private EditText editInfo;

	public RecommendBarActivity() {
		super(R.layout.activity_recommend_bar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editTitle = (EditText) findViewById(R.id.edit_title);
		editAddress = (EditText) findViewById(R.id.edit_address);
		editCity = (EditText) findViewById(R.id.edit_city);
		editCountry = (EditText) findViewById(R.id.edit_country);
		editInfo = (EditText) findViewById(R.id.edit_info);

		findViewById(R.id.btn_recommend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing blocks repeated taps, so each tap sends its own request.
				new RecommendTask().execute();
			}
		});
	}

	/**
	 * Trims surrounding whitespace, so "  Old Pier  " is sent as "Old Pier" and a blank field as
	 * the empty string.
	 */
	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	private class RecommendTask extends QueryTask<Void, Void, RecommendBarQuery> {

		@Override
		protected RecommendBarQuery doInBackground(Void... params) {
			RecommendBarQuery query = new RecommendBarQuery(appSettings, text(editTitle), text(editAddress), text(editCity),
					text(editCountry), text(editInfo));
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(RecommendBarQuery query) {
			// Both checkResult and the server's success flag must hold; otherwise no box appears
			// here and the screen stays open.
			if (checkResult(query) && query.getData().success)
				CommonHelper.showMessageBox(RecommendBarActivity.this, getString(R.string.thank_you), getString(R.string.recommend_bar_message), true);
			super.onPostExecute(query);
		}
	}
}
