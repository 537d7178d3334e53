/*
 * Shows a login-required screen whose social, enter and register buttons each start a sign-in
 * activity for a result, but only after a connection check. Facebook, Twitter and Google use
 * request codes 1 to 3, and the own enter and register screens use 4. onActivityResult then does
 * one of three things: saves the user token and returns RESULT_OK, sends a child's result code 1
 * on to registration, or closes as cancelled.
 */
package com.valrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;

public class LoginReqquiredActivity extends BasicActivity implements View.OnClickListener{

	/**
	 * Request code for the follow-up registration. It is kept apart from the codes 1 to 4 that
	 * onClick uses.
	 */
	static final int NEED_REGISTRATION = 0;

	public LoginReqquiredActivity() {
		super(R.layout.activity_login_required);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txtOverSocialNetworks = (TextView) findViewById(R.id.txt_over_social_networks);
		txtOverSocialNetworks.setTypeface(TypefaceManager.typefaceProximaNovaRegular);


		ImageButton fb = (ImageButton)findViewById(R.id.btn_facebook);
		fb.setOnClickListener(this);
		ImageButton tw = (ImageButton)findViewById(R.id.btn_twitter);
		tw.setOnClickListener(this);
		ImageButton gp = (ImageButton)findViewById(R.id.btn_google);
		gp.setOnClickListener(this);

		Button btnEnter = (Button) findViewById(R.id.btn_enter);
		btnEnter.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		btnEnter.setOnClickListener(this);

		Button btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When the check returns false, no activity is started for the press.
		if (checkInternetConnection()) {
			Intent intent;
			// Request codes: 1 Facebook, 2 Twitter, 3 Google, 4 own registration / login
			switch (v.getId()) {
			case R.id.btn_facebook:
				startActivityForResult(new Intent(this, FBLoginActivity.class).putExtra("login", true), 1);
				break;
			case R.id.btn_twitter:
				startActivityForResult(new Intent(this, TWLoginActivity.class).putExtra("login", true), 2);
				break;
			case R.id.btn_google:
				startActivityForResult(new Intent(this, GPLoginActivity.class).putExtra("login", true), 3);
				break;
			case R.id.btn_register:
				intent = new Intent();
				intent.putExtra("type", 4);
				intent.setClass(this, RegisterActivity.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.btn_enter:
				startActivityForResult(new Intent(this, EnterActivity.class), 4);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode first, then on requestCode. RESULT_OK with any request code other
		// than 0 to 4 leaves this screen open.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case NEED_REGISTRATION:
				setResult(resultCode);
				finish();
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				CommonHelper.saveUserToken(appSettings);
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		// Result code 1 equals Activity.RESULT_FIRST_USER. The child's returned intent is reused,
		// pointed at RegisterActivity and started with request code 0, so its RESULT_OK reaches
		// the NEED_REGISTRATION branch.
		case 1:
			data.setClass(this, RegisterActivity.class);
			startActivityForResult(data, NEED_REGISTRATION);
			break;
		// RESULT_CANCELED and every other code close this screen with RESULT_CANCELED.
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
