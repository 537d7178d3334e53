package com.valrato.activity;

import com.valrato.R;

public class CommentsActivity extends BasicActivity {

	public CommentsActivity() {
		super(R.layout.activity_comments);
	}
}
