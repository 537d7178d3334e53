package com.valrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.query.LoginQuery;
import com.valrato.query.RegisterQuery;

/**
 * Creates an account and signs in with it. "type" 4 registers with e-mail and password; 1 to 3
 * (a social screen's result, with "token", "name" and "email") with that network's account.
 * The user is saved here, as LoginReqquiredActivity saves none after a forwarded registration.
 */
public class RegisterActivity extends BasicActivity {
	EditText name;
	EditText email;
	EditText password;
	int type;

	public RegisterActivity() {
		super(R.layout.activity_register);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		type = intent.getIntExtra("type", 4);
		name = (EditText) findViewById(R.id.user_name);
		name.setText(intent.getStringExtra("name"));
		email = (EditText) findViewById(R.id.user_email);
		email.setText(intent.getStringExtra("email"));
		password = (EditText) findViewById(R.id.user_pass);
		password.setVisibility(type == 4 ? View.VISIBLE : View.GONE);

		findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RegisterTask().execute(intent.getStringExtra("token"));
			}
		});
	}

	private class RegisterTask extends QueryTask<String, Void, RegisterQuery> {
		@Override
		protected RegisterQuery doInBackground(String... params) {
			RegisterQuery query = new RegisterQuery(appSettings, email.getText().toString(), name.getText().toString(),
					password.getText().toString(), type, params[0]);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(RegisterQuery query) {
			if (checkRequest(query)) {
				LoginQuery.Data data = query.getData();
				if (data.result == LoginQuery.RESULT_Success) {
					data.setLoginUser();
					CommonHelper.saveUserToken(appSettings);
					setResult(RESULT_OK);
					finish();
				} else {
					showErrorBox(data.message, false);
				}
			}
			super.onPostExecute(query);
		}
	}
}
