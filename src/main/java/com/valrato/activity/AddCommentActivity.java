package com.valrato.activity;

import com.valrato.R;

public class AddCommentActivity extends BasicActivity {

	public AddCommentActivity() {
		super(R.layout.activity_add_comment);
	}
}
