package com.valrato.activity;

import com.valrato.R;

public class ReviewActivity extends BasicActivity {

	public ReviewActivity() {
		super(R.layout.activity_review);
	}
}
