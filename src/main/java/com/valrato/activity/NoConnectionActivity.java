/*
 * Offers two ways out of a missing connection: continue offline or retry. Going offline sets the
 * static AppSettings.offline flag and replaces this screen with BarsActivity showing favorites.
 * Retrying closes with RESULT_OK only when CommonHelper reports a connection.
 */
package com.valrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.WebQuery;
import com.valrato.settings.AppSettings;

public class NoConnectionActivity extends BasicActivity implements View.OnClickListener {
	
	public NoConnectionActivity() {
		super(R.layout.activity_no_connection, false, false, false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tv_text = (TextView) findViewById(R.id.tv_noconn_announce);
		tv_text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		TextView tv_off = (TextView) findViewById(R.id.tv_noconn_off);
		tv_off.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		TextView tv_on = (TextView) findViewById(R.id.tv_noconn_on);
		tv_on.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		tv_off.setOnClickListener(this);
		tv_on.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_noconn_off) {
			// The flag is static, so it stays set after this activity finishes, until a successful
			// retry below clears it.
			AppSettings.offline = true;
			Intent intent = new Intent(this, BarsActivity.class);
			intent.putExtra("favorites", true);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.tv_noconn_on) {
			if (CommonHelper.checkInternetConnection()) {
				AppSettings.offline = false;
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Without a connection the screen stays open and shows the connection error, so
				// the user can try again.
				showErrorBox(WebQuery.ERROR_CONNECTION, false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
