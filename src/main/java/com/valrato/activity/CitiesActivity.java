package com.valrato.activity;

import com.valrato.R;

public class CitiesActivity extends BasicActivity {

	public CitiesActivity() {
		super(R.layout.activity_cities);
	}
}
