package com.valrato.activity;

import com.valrato.R;

public class FBLoginActivity extends BasicActivity {

	public FBLoginActivity() {
		super(R.layout.activity_fblogin);
	}
}
