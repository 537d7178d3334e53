/*
 * Shows another user's name and round picture. onCreate finds the two views and starts LoadTask
 * with the "user_id" extra. LoadTask fetches a ProfileQuery in doInBackground, and in
 * onPostExecute it fills the views only if checkResult accepts the query.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.ProfileQuery;
import com.valrato.types.Visitor;
import com.valrato.widgets.WebImageView;

/**
 * A user's public profile, opened with the "user_id" extra: the name and the picture.
 */
public class ProfileActivity extends BasicActivity {
	private WebImageView avatar;
	private TextView name;

	public ProfileActivity() {
		super(R.layout.activity_user_profile);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avatar = (WebImageView) findViewById(R.id.profile_avatar);
		avatar.setCircle(true);
		name = (TextView) findViewById(R.id.tv_user_name);
		name.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		// A missing extra passes null on to ProfileQuery unchanged.
		new LoadTask().execute(getIntent().getStringExtra("user_id"));
	}

	private class LoadTask extends QueryTask<String, Void, ProfileQuery> {

		@Override
		protected ProfileQuery doInBackground(String... params) {
			ProfileQuery query = new ProfileQuery(appSettings, params[0]);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(ProfileQuery query) {
			if (checkResult(query)) {
				Visitor user = query.getData().user;
				name.setText(user.name);
				avatar.setImageURL(user.picture);
			}
			// Called on both paths, so the base task's closing work runs whether or not the
			// profile was shown.
			super.onPostExecute(query);
		}
	}
}
