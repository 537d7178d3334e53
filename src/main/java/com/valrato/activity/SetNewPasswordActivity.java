/*
 * Lets a user choose a new password after following a reset link, using the "hash" and "userHash"
 * values passed in the launching intent. Two password fields switch to a bold typeface while they
 * hold text. The button checks both fields locally and, if they pass, starts a background task
 * that sends both hashes and the new password. The task's result code picks a success dialog or an
 * error dialog.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.SetNewPasswordQuery;

public class SetNewPasswordActivity extends BasicActivity {
	EditText password;
	EditText passwordAprove;
	String hash;
	String userHash;

	public SetNewPasswordActivity() {
		super(R.layout.activity_set_new_password);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_enter);
		// Both extras are kept in fields so the background task can send them later; either is
		// null if the intent lacks it.
		hash=getIntent().getStringExtra("hash");
		userHash=getIntent().getStringExtra("userHash");
		super.onCreate(savedInstanceState);
		password= (EditText) findViewById(R.id.password);
		password.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The field is bold only while it holds text, so deleting the last character
				// brings back the regular face.
				if(password.getText().length()>0)
					password.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				else
					password.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordAprove= (EditText) findViewById(R.id.password_aprove);
		passwordAprove.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		passwordAprove.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(passwordAprove.getText().length()>0)
					passwordAprove.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				else
					passwordAprove.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button btn_change_password = (Button) findViewById(R.id.btn_change_password);
		btn_change_password.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btn_change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty, then under six
				// characters, then a mismatch; "abc12" (5 characters) gets the too-short message
				// without the confirmation ever being compared.
				if (password.getText().toString().length()==0) {
					showErrorBox(getString(R.string.enter_new_password),false);
				} else if(password.getText().toString().length()<6) {
					showErrorBox(getString(R.string.password_too_short),false);
				} else if(!password.getText().toString().equals(passwordAprove.getText().toString())) {
					showErrorBox(getString(R.string.password_not_the_same),false);
				} else {
					new SetNewPasswordTask().execute();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	private class SetNewPasswordTask extends QueryTask<Void,Void,SetNewPasswordQuery> {
		@Override
		protected SetNewPasswordQuery doInBackground(Void... params) {
			// Builds the query from both intent hashes and the password text as it stands when the
			// task runs.
			return new SetNewPasswordQuery(appSettings,hash, userHash, password.getText().toString());
		}

		@Override
		protected void onPostExecute(SetNewPasswordQuery query) {
			if (checkRequest(query)) {
				SetNewPasswordQuery.Data data = query.getData();
				// A result code that matches none of the three cases shows no dialog.
				switch (data.result) {
					// success
					case SetNewPasswordQuery.RESULT_Success:
						// RESULT_OK is set before the dialog, so a caller that started this
						// activity for a result sees success.
						setResult(RESULT_OK);
						CommonHelper.showMessageBox(
								SetNewPasswordActivity.this,
								getString(R.string.success),
								getString(R.string.set_new_password_success), true);
						break;
					// unknown user
					case SetNewPasswordQuery.RESULT_UnknownUser:
						showErrorBox(getString(R.string.unknown_user), false);
						break;
					// obsolete link
					case SetNewPasswordQuery.RESULT_ObsoleteLink:
						showErrorBox(getString(R.string.obsolete_link), false);
						break;
				}
			}
			// Called whether or not checkRequest passed.
			super.onPostExecute(query);
		}
	}


}
