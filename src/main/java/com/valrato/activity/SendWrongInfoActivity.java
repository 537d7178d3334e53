package com.valrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrato.R;

/**
 * Free-text report of wrong information. Returns the typed text as "text" with RESULT_OK; an
 * empty text is refused here, so the callers always get some text.
 */
public class SendWrongInfoActivity extends BasicActivity {

	public SendWrongInfoActivity() {
		super(R.layout.activity_send_wrong_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final EditText editInfo = (EditText) findViewById(R.id.edit_info);
		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editInfo.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(SendWrongInfoActivity.this, R.string.enter_text, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("text", text);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
