package com.valrato.activity;

import com.valrato.R;

/**
 * Sign-in with Google, as FBLoginActivity.
 */
public class GPLoginActivity extends FBLoginActivity {

	public GPLoginActivity() {
		super(R.layout.activity_login, 3);
	}
}
