package com.valrato.activity;

import com.valrato.R;

public class TWLoginActivity extends BasicActivity {

	public TWLoginActivity() {
		super(R.layout.activity_twlogin);
	}
}
