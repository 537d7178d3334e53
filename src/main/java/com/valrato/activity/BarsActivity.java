package com.valrato.activity;

import com.valrato.R;

public class BarsActivity extends BasicActivity {

	public BarsActivity() {
		super(R.layout.activity_bars);
	}
}
