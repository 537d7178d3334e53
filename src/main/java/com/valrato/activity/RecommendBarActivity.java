package com.valrato.activity;

import com.valrato.R;

public class RecommendBarActivity extends BasicActivity {

	public RecommendBarActivity() {
		super(R.layout.activity_recommend_bar);
	}
}
