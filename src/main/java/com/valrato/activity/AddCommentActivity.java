/*
 * A screen where the user likes or dislikes a bar, writes a comment, may pick a gallery photo and
 * turns the sharing options on or off, then sends everything as one AddCommentQuery. The send
 * button checks the input on the UI thread. AddCommentTask then builds the query from the buttons'
 * selected states and the text fields, and runs it in the background. If the request or its
 * success flag fails, the screen stays open.
 */
package com.valrato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.AddCommentQuery;

/**
 * Writes a review of the bar ("bar_id", "bar_name"). Finishes with RESULT_OK once it is sent; when
 * Facebook sharing was chosen the result Intent carries what the caller shares.
 */
public class AddCommentActivity extends BasicActivity {
	/**
	 * Request code of the gallery pick; onActivityResult accepts a picture only for this code.
	 */
	static final int CHOOSE_FROM_GALLERY = 1;

	private int barId;
	private String barName;
	/**
	 * Content Uri of the chosen photo, null until a pick succeeds; a photo alone is enough to send
	 * without text.
	 */
	private Uri picture;

	private Button btnLike;
	private Button btnDislike;
	private Button btnFacebook;
	private Button btnTwitter;
	private EditText etUserName;
	private EditText etComment;
	private Button btnTakePhoto;

	public AddCommentActivity() {
		super(R.layout.activity_add_comment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 when the caller passed no "bar_id".
		barId = getIntent().getIntExtra("bar_id", 0);
		barName = getIntent().getStringExtra("bar_name");

		TextView tvBarName = (TextView) findViewById(R.id.tv_bar_name);
		tvBarName.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvBarName.setText(barName);

		// Like and dislike exclude each other; neither may be chosen.
		btnLike = (Button) findViewById(R.id.tv_like_bar);
		btnDislike = (Button) findViewById(R.id.tv_dislike_bar);
		View.OnClickListener rateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is read before both buttons are cleared. Tapping a selected Like
				// gives selected=false, so both end up off. Tapping Dislike while Like is on gives
				// selected=true, so Like is cleared and Dislike turns on.
				boolean selected = !v.isSelected();
				btnLike.setSelected(false);
				btnDislike.setSelected(false);
				v.setSelected(selected);
			}
		};
		btnLike.setOnClickListener(rateListener);
		btnDislike.setOnClickListener(rateListener);

		View.OnClickListener toggleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sharing buttons toggle on their own; AddCommentTask reads their selected
				// state when it sends.
				v.setSelected(!v.isSelected());
			}
		};
		btnFacebook = (Button) findViewById(R.id.tv_share_facebook);
		btnFacebook.setOnClickListener(toggleListener);
		btnTwitter = (Button) findViewById(R.id.tv_share_twitter);
		btnTwitter.setOnClickListener(toggleListener);

		// The author's name is asked only when no user is logged in.
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etUserName.setVisibility(appSettings.getUserId().isEmpty() ? View.VISIBLE : View.GONE);
		etComment = (EditText) findViewById(R.id.comment);

		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		btnTakePhoto.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CHOOSE_FROM_GALLERY);
			}
		});

		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is checked first, and only while its field is shown; then a comment or
				// a photo is required. The test compares with "" exactly, so text of spaces
				// passes.
				if (etUserName.getVisibility() == View.VISIBLE && etUserName.getText().toString().equals("")) {
					CommonHelper.showMessageBox(AddCommentActivity.this, "", getString(R.string.AddCommentOrPhotoController_inputNameAllert), false);
				} else if (etComment.getText().toString().equals("") && picture == null) {
					CommonHelper.showMessageBox(AddCommentActivity.this, "", getString(R.string.AddCommentOrPhotoController_inputTextOrPhotoAllert), false);
				} else {
					new AddCommentTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CHOOSE_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
			// A cancelled pick or missing data keeps any earlier photo. A successful pick replaces
			// it and relabels the button.
			picture = data.getData();
			btnTakePhoto.setText(R.string.AddCommentOrPhotoController_addedPhotoButton);
		}
	}

	private class AddCommentTask extends QueryTask<Void, Void, AddCommentQuery> {

		@Override
		protected AddCommentQuery doInBackground(Void... params) {
			// getResponse runs the request and keeps its outcome inside the query, which is handed
			// to onPostExecute.
			AddCommentQuery query = new AddCommentQuery(appSettings, barId, btnLike.isSelected(), btnDislike.isSelected(), etUserName.getText().toString(),
					etComment.getText().toString(), picture, btnFacebook.isSelected(), btnTwitter.isSelected());
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(AddCommentQuery query) {
			AddCommentQuery.Data data = query.getData();
			// && makes data.success read only after checkResult passed. A success that is false or
			// null keeps the screen open without finishing.
			if (checkResult(query) && Boolean.TRUE.equals(data.success)) {
				if (btnFacebook.isSelected()) {
					Intent intent = new Intent();
					intent.putExtra("share_url", data.shareUrl);
					intent.putExtra("bar_name", barName);
					intent.putExtra("comment", etComment.getText().toString());
					intent.putExtra("picture_url", data.pictureUrl);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}
			// Lowers the loading counter raised in onPreExecute. It runs on every path, including
			// after finish.
			super.onPostExecute(query);
		}
	}
}
