package com.valrato.activity;

import com.valrato.R;

public class CreatePromoteActivity extends BasicActivity {

	public CreatePromoteActivity() {
		super(R.layout.activity_create_promote);
	}
}
