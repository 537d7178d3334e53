package com.valrato.activity;

import com.valrato.R;

public class ProfileActivity extends BasicActivity {

	public ProfileActivity() {
		super(R.layout.activity_profile);
	}
}
