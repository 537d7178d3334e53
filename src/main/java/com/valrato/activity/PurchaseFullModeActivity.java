package com.valrato.activity;

import android.os.Bundle;
import android.view.View;

import com.valrato.R;
import com.valrato.stubs.Billing;

/**
 * Offers the full mode through the billing service. A paid purchase turns the full mode on and
 * returns RESULT_OK; an unpaid one leaves the free mode.
 */
public class PurchaseFullModeActivity extends BasicActivity {

	public PurchaseFullModeActivity() {
		super(R.layout.activity_purchase_full_mode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.btn_purchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Billing.purchase(Billing.FULL_MODE)) {
					appSettings.setFullMode(true);
					setResult(RESULT_OK);
					finish();
				}
				else {
					showErrorBox(getString(R.string.err_other), false);
				}
			}
		});
	}
}
