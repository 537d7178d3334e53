/*
 * Signs the user in with the typed e-mail and password, or starts password recovery for the typed
 * e-mail. Each button starts its own QueryTask, which reads the fields when it runs, so the
 * current text is sent. On a successful login, setLoginUser is called on the answer before the
 * screen finishes with RESULT_OK.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.query.LoginQuery;
import com.valrato.query.RestorePasswordQuery;

/**
 * Sign-in with e-mail and password; returns RESULT_OK once signed in. "Forgot password" mails a
 * link for a new password to the e-mail given.
 */
public class EnterActivity extends BasicActivity {
	EditText email;
	EditText password;

	public EnterActivity() {
		super(R.layout.activity_enter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		email = (EditText) findViewById(R.id.user_email);
		password = (EditText) findViewById(R.id.password);

		findViewById(R.id.enter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoginTask().execute();
			}
		});
		findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RestorePasswordTask().execute();
			}
		});
	}

	private class LoginTask extends QueryTask<Void, Void, LoginQuery> {
		@Override
		protected LoginQuery doInBackground(Void... params) {
			LoginQuery query = new LoginQuery(appSettings, email.getText().toString(), password.getText().toString());
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(LoginQuery query) {
			if (checkRequest(query)) {
				LoginQuery.Data data = query.getData();
				// Any other result shows data.message with showErrorBox, and finish is not called,
				// so the fields stay filled for another try.
				if (data.result == LoginQuery.RESULT_Success) {
					data.setLoginUser();
					setResult(RESULT_OK);
					finish();
				} else {
					showErrorBox(data.message, false);
				}
			}
			super.onPostExecute(query);
		}
	}

	private class RestorePasswordTask extends QueryTask<Void, Void, RestorePasswordQuery> {
		@Override
		protected RestorePasswordQuery doInBackground(Void... params) {
			return new RestorePasswordQuery(appSettings, email.getText().toString());
		}

		@Override
		protected void onPostExecute(RestorePasswordQuery query) {
			if (checkRequest(query)) {
				// Each of the three known results has its own message; the unknown-user and
				// social-network cases use the error box.
				switch (query.getData().result) {
				case RestorePasswordQuery.RESULT_Success:
					CommonHelper.showMessageBox(EnterActivity.this, getString(R.string.restore_password), getString(R.string.restore_password_success), false);
					break;
				case RestorePasswordQuery.RESULT_UnknownUser:
					showErrorBox(getString(R.string.unknown_email), false);
					break;
				case RestorePasswordQuery.RESULT_SocialNetworkUser:
					showErrorBox(getString(R.string.social_network_email), false);
					break;
				}
			}
			super.onPostExecute(query);
		}
	}
}
