package com.valrato.activity;

import com.valrato.R;

public class GPLoginActivity extends BasicActivity {

	public GPLoginActivity() {
		super(R.layout.activity_login);
	}
}
