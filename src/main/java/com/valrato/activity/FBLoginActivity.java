package com.valrato.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valrato.R;
import com.valrato.query.LoginQuery;
import com.valrato.twitter.TwitterApp;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * Sign-in with Facebook, and the same for Twitter and Google (TWLoginActivity, GPLoginActivity):
 * the network's user comes from the social stand-in, then the server signs in with its token.
 * RESULT_OK once signed in; result code 1 with "type", "token", "name" and "email" when the server
 * knows no user of that account yet, for RegisterActivity.
 */
public class FBLoginActivity extends BasicActivity {
	private final int type;

	public FBLoginActivity() {
		this(R.layout.activity_fblogin, 1);
	}

	/**
	 * type: 1 Facebook, 2 Twitter, 3 Google, as LoginQuery.NETWORKS.
	 */
	protected FBLoginActivity(int layoutResId, int type) {
		super(layoutResId);
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authorize();
	}

	/**
	 * The network's sign-in is a stand-in that takes any token, so a new one stands for the
	 * user's consent. Twitter asks its stand-in for one instead.
	 */
	protected void authorize() {
		signIn(UUID.randomUUID().toString());
	}

	protected void signIn(String token) {
		new SocialLoginTask().execute(token);
	}

	private class SocialLoginTask extends QueryTask<String, Void, LoginQuery> {
		Intent registration;

		@Override
		protected LoginQuery doInBackground(String... params) {
			try {
				JSONObject user = TwitterApp.request("GET", LoginQuery.NETWORKS[type] + "/me?token=" + URLEncoder.encode(params[0], "UTF-8"));
				registration = new Intent().putExtra("type", type).putExtra("token", params[0])
						.putExtra("name", user.optString("name")).putExtra("email", user.optString("email"));
			} catch (Exception e) {
				return null;
			}
			LoginQuery query = new LoginQuery(appSettings, type, params[0]);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(LoginQuery query) {
			if (query == null) {
				showErrorBox(getString(R.string.SN_connect_error), true);
			} else if (checkRequest(query)) {
				LoginQuery.Data data = query.getData();
				if (data.result == LoginQuery.RESULT_Success) {
					data.setLoginUser();
					setResult(RESULT_OK);
					finish();
				} else if (data.result == LoginQuery.RESULT_UnknownUser) {
					setResult(1, registration);
					finish();
				} else {
					showErrorBox(data.message, true);
				}
			}
			super.onPostExecute(query);
		}
	}
}
