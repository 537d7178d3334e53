package com.valrato.activity;

import com.valrato.R;

public class EnterActivity extends BasicActivity {

	public EnterActivity() {
		super(R.layout.activity_enter);
	}
}
