package com.valrato.activity;

import com.valrato.R;

public class PurchaseFullModeActivity extends BasicActivity {

	public PurchaseFullModeActivity() {
		super(R.layout.activity_purchase_full_mode);
	}
}
