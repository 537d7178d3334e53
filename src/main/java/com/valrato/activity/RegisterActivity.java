package com.valrato.activity;

import com.valrato.R;

public class RegisterActivity extends BasicActivity {

	public RegisterActivity() {
		super(R.layout.activity_register);
	}
}
