package com.valrato.activity;

import com.valrato.R;

public class BrandActivity extends BasicActivity {

	public BrandActivity() {
		super(R.layout.activity_brand);
	}
}
