package com.valrato.activity;

import com.valrato.R;

public class DrinkActivity extends BasicActivity {

	public DrinkActivity() {
		super(R.layout.activity_drink);
	}
}
