package com.valrato.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.valrato.R;
import com.valrato.twitter.TwitterApp;

/**
 * Base of the screens that share to social networks (bar, cocktail, deal, event). Facebook is a
 * sign-in and sharing service that is not rebuilt: shareFacebook posts to the plain stand-in at
 * system property "valrato.social" (POST facebook/share). Twitter is kept by each subclass
 * through its own TwitterApp.
 */
public class BasicWithSNActivity extends BasicActivity {

	public BasicWithSNActivity(int layoutResId) {
		super(layoutResId);
	}

	/**
	 * Shares a link off the main thread and tells the user whether it went through. pictureUrl
	 * may be null.
	 */
	protected void shareFacebook(String title, String description, String link, String pictureUrl) {
		new ShareFacebookTask().execute(title, description, link, pictureUrl);
	}

	private class ShareFacebookTask extends QueryTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				return TwitterApp.request("POST", "facebook/share", "title", params[0], "description", params[1], "link", params[2], "picture", params[3])
						.optBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean shared) {
			Toast.makeText(BasicWithSNActivity.this, shared ? R.string.publish_to_facebook : R.string.SN_connect_error, Toast.LENGTH_SHORT).show();
			super.onPostExecute(shared);
		}
	}

	/**
	 * The screen's width in dp.
	 */
	protected int getWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (metrics.widthPixels / metrics.density);
	}
}
