/*
 * Runs Twitter sign-in on FBLoginActivity's flow with network type 2, which LoginQuery maps to
 * "twitter". authorize opens TwitterApp with the app's consumer key and secret. A token from it
 * goes to signIn, and an error shows an error box.
 */
package com.valrato.activity;

import com.valrato.R;
import com.valrato.twitter.TwitterApp;

/**
 * Sign-in with Twitter, as FBLoginActivity; the token comes from TwitterApp's stand-in.
 */
public class TWLoginActivity extends FBLoginActivity {

	public TWLoginActivity() {
		super(R.layout.activity_twlogin, 2);
	}

	@Override
	protected void authorize() {
		new TwitterApp(this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret), new TwitterApp.TwDialogListener() {
			@Override
			public void onComplete(String token) {
				signIn(token);
			}

			@Override
			public void onError(String value) {
				showErrorBox(getString(R.string.SN_connect_error), true);
			}
		}).authorize();
	}
}
