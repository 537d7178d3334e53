/*
 * Screen for submitting a new cocktail with name, description, optional photo, alcohol strength,
 * tastes, styles and glass. On creation it starts GetVariablesTask, which fills the three category
 * lists; until that succeeds, the taste, style and glass buttons do nothing. A photo from the
 * gallery or the camera is decoded at reduced size into photo, and AddCocktailTask encodes it and
 * sends it with the other values. The chosen ids live in tastes, styles and glasses, which each
 * dialog replaces on apply. The four strength buttons behave as a radio group whose selection
 * becomes the proof code.
 */
package com.valrato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.AddCocktailQuery;
import com.valrato.query.CocktailsInfoQuery;
import com.valrato.types.Category;
import com.valrato.widgets.CocktailDialog;
import com.valrato.widgets.ColoredImageView;
import com.valrato.widgets.StrongButton2;

import java.io.File;
import java.util.ArrayList;

public class AddCocktailActivity extends BasicActivity {

	/**
	 * Glass pictures indexed by glass id minus one, so id 1 shows wineglass_1 and id 20 shows
	 * wineglass_20.
	 */
	private static final int[] GLASSES = { R.drawable.wineglass_1, R.drawable.wineglass_2, R.drawable.wineglass_3,
			R.drawable.wineglass_4, R.drawable.wineglass_5, R.drawable.wineglass_6, R.drawable.wineglass_7,
			R.drawable.wineglass_8, R.drawable.wineglass_9, R.drawable.wineglass_10, R.drawable.wineglass_11,
			R.drawable.wineglass_12, R.drawable.wineglass_13, R.drawable.wineglass_14, R.drawable.wineglass_15,
			R.drawable.wineglass_16, R.drawable.wineglass_17, R.drawable.wineglass_18, R.drawable.wineglass_19,
			R.drawable.wineglass_20 };

	private TextView name;
	private TextView desc;
	private ImageView mPhoto;
	private Button takePhoto;
	/**
	 * Downsampled bitmap of the chosen picture; null until one is picked, in which case no picture
	 * is sent.
	 */
	private Bitmap photo;
	private LinearLayout llAdvanced;
	private ColoredImageView civArrowDown;
	private TextView tvAdvanced;
	private StrongButton2 btnAlcNon;
	private StrongButton2 btnAlcLow;
	private StrongButton2 btnAlcMedium;
	private StrongButton2 btnAlcFull;
	private TextView tvTasteValue;
	private TextView tvStyleValue;
	/**
	 * File the camera writes its full-size photo to; set before launching the camera and restored
	 * from saved state.
	 */
	private Uri mImageUri;
	/**
	 * Category lists from GetVariablesTask; they stay null until it succeeds, and the dialog
	 * buttons check for that.
	 */
	private ArrayList<Category> cocktailsTastes;
	private ArrayList<Category> cocktailsStyles;
	private ArrayList<Category> cocktailsGlasses;
	private ColoredImageView civGlass;

	/**
	 * Ids chosen in the dialogs, empty at first; each apply replaces the whole list with the
	 * dialog's result.
	 */
	private ArrayList<Integer> tastes = new ArrayList<Integer>();
	private ArrayList<Integer> styles = new ArrayList<Integer>();
	private ArrayList<Integer> glasses = new ArrayList<Integer>();

	public AddCocktailActivity() {
		super(R.layout.activity_add_cocktail);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera output file is restored here so onActivityResult can still read the photo
		// after the screen is recreated.
		if (savedInstanceState != null)
			mImageUri = savedInstanceState.getParcelable("image_uri");

		// Keeps the soft keyboard closed when the form opens, even though it starts with text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		name = (TextView) findViewById(R.id.name);
		name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		desc = (TextView) findViewById(R.id.desc);
		desc.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		TextView tvAddPhoto = (TextView) findViewById(R.id.tv_add_photo);
		tvAddPhoto.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		mPhoto = (ImageView) findViewById(R.id.photo);
		takePhoto = (Button) findViewById(R.id.btn_take_photo);
		takePhoto.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showImageTypeDialog(AddCocktailActivity.this);
			}
		});

		RelativeLayout rlAdvanced = (RelativeLayout) findViewById(R.id.rl_advanced);
		rlAdvanced.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the header toggles the advanced section between visible and gone.
				if (llAdvanced.getVisibility() == View.VISIBLE) {
					llAdvanced.setVisibility(View.GONE);
				}
				else {
					llAdvanced.setVisibility(View.VISIBLE);
				}
			}
		});
		rlAdvanced.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvAdvanced.setTextColor(Color.WHITE);
					civArrowDown.setNormalColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					tvAdvanced.setTextColor(Color.parseColor("#00E9FF"));
					civArrowDown.setNormalColor(Color.parseColor("#00E9FF"));
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// runs after the highlight changes.
				return false;
			}
		});
		tvAdvanced = (TextView) rlAdvanced.findViewById(R.id.tv_advanced);
		tvAdvanced.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		civArrowDown = (ColoredImageView) rlAdvanced.findViewById(R.id.civ_arrow_down);
		civArrowDown.setNormalColor(Color.parseColor("#00E9FF"));

		llAdvanced = (LinearLayout) findViewById(R.id.ll_advanced);

		TextView tvStrong = (TextView) findViewById(R.id.tv_strong);
		tvStrong.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		btnAlcNon = (StrongButton2) findViewById(R.id.btn_alc_non);
		// The type passed to each strength button matches the proof code AddCocktailTask sends for
		// it: 4 for none, 1 low, 2 medium, 3 full.
		btnAlcNon.setType(4);
		btnAlcNon.showCheck(true);
		// These listeners use buttons that are assigned further down; they only run after onCreate
		// has finished, so every button exists by then.
		btnAlcNon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Exactly one strength button is left selected; before any click none is, and the
				// proof sent is 0.
				btnAlcNon.setSelected(true);
				btnAlcLow.setSelected(false);
				btnAlcMedium.setSelected(false);
				btnAlcFull.setSelected(false);
			}
		});
		btnAlcLow = (StrongButton2) findViewById(R.id.btn_alc_low);
		btnAlcLow.setType(1);
		btnAlcLow.showCheck(true);
		btnAlcLow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btnAlcNon.setSelected(false);
				btnAlcLow.setSelected(true);
				btnAlcMedium.setSelected(false);
				btnAlcFull.setSelected(false);
			}
		});
		btnAlcMedium = (StrongButton2) findViewById(R.id.btn_alc_medium);
		btnAlcMedium.setType(2);
		btnAlcMedium.showCheck(true);
		btnAlcMedium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btnAlcNon.setSelected(false);
				btnAlcLow.setSelected(false);
				btnAlcMedium.setSelected(true);
				btnAlcFull.setSelected(false);
			}
		});
		btnAlcFull = (StrongButton2) findViewById(R.id.btn_alc_full);
		btnAlcFull.setType(3);
		btnAlcFull.showCheck(true);
		btnAlcFull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btnAlcNon.setSelected(false);
				btnAlcLow.setSelected(false);
				btnAlcMedium.setSelected(false);
				btnAlcFull.setSelected(true);
			}
		});

		TextView tvTaste = (TextView) findViewById(R.id.tv_taste);
		tvTaste.setTypeface(TypefaceManager.typefaceProximaNovaLight);

		tvTasteValue = (TextView) findViewById(R.id.tv_taste_value);
		tvTasteValue.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		Button btnChangeTastes = (Button) findViewById(R.id.btn_change_tastes);
		btnChangeTastes.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChangeTastes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a loaded list there is nothing to show, so the tap is ignored.
				if (cocktailsTastes != null) {
					final CocktailDialog dialog = new CocktailDialog(AddCocktailActivity.this,
							CocktailDialog.TYPE_TASTES, false, cocktailsTastes);
					dialog.setSelected(tastes);
					dialog.setListener(new CocktailDialog.Listener() {

						@Override
						public void onApply(ArrayList<Integer> selected) {
							// Names are joined in selection order, and ids missing from the loaded
							// list are skipped. For example, ids 3 then 1 show the name of 3, a
							// comma, then the name of 1. If nothing matches, the text is hidden.
							tastes = selected;
							String tmp = "";
							for (int i = 0; i < tastes.size(); i++) {
								for (int j = 0; j < cocktailsTastes.size(); j++) {
									if (cocktailsTastes.get(j).id == tastes.get(i)) {
										if (tmp.length() > 0) {
											tmp += ", ";
										}
										tmp += cocktailsTastes.get(j).name;
										break;
									}
								}
							}
							if (tmp.length() > 0) {
								tvTasteValue.setText(tmp);
								tvTasteValue.setVisibility(View.VISIBLE);
							}
							else {
								tvTasteValue.setVisibility(View.GONE);
							}
						}
					});
					dialog.show();
				}
			}
		});

		TextView tvStyle = (TextView) findViewById(R.id.tv_style);
		tvStyle.setTypeface(TypefaceManager.typefaceProximaNovaLight);

		tvStyleValue = (TextView) findViewById(R.id.tv_style_value);
		tvStyleValue.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		Button btnChangeStyles = (Button) findViewById(R.id.btn_change_styles);
		btnChangeStyles.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChangeStyles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (cocktailsStyles != null) {
					final CocktailDialog dialog = new CocktailDialog(AddCocktailActivity.this,
							CocktailDialog.TYPE_STYLES, false, cocktailsStyles);
					dialog.setSelected(styles);
					dialog.setListener(new CocktailDialog.Listener() {

						@Override
						public void onApply(ArrayList<Integer> selected) {
							// Same joining and hiding rule as the tastes list, applied to styles.
							styles = selected;
							String tmp = "";
							for (int i = 0; i < styles.size(); i++) {
								for (int j = 0; j < cocktailsStyles.size(); j++) {
									if (cocktailsStyles.get(j).id == styles.get(i)) {
										if (tmp.length() > 0) {
											tmp += ", ";
										}
										tmp += cocktailsStyles.get(j).name;
										break;
									}
								}
							}
							if (tmp.length() > 0) {
								tvStyleValue.setText(tmp);
								tvStyleValue.setVisibility(View.VISIBLE);
							}
							else {
								tvStyleValue.setVisibility(View.GONE);
							}
						}
					});
					dialog.show();
				}
			}
		});

		TextView tvGlass = (TextView) findViewById(R.id.tv_glass);
		tvGlass.setTypeface(TypefaceManager.typefaceProximaNovaLight);

		civGlass = (ColoredImageView) findViewById(R.id.civ_glass);
		
		Button btnChooseGlass = (Button) findViewById(R.id.btn_choose_glass);
		btnChooseGlass.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnChooseGlass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (cocktailsGlasses != null) {
					final CocktailDialog dialog = new CocktailDialog(AddCocktailActivity.this,
							CocktailDialog.TYPE_GLASSES, true, cocktailsGlasses);
					dialog.setSelected(glasses);
					dialog.setListener(new CocktailDialog.Listener() {

						@Override
						public void onApply(ArrayList<Integer> selected) {
							// Only the first chosen id is shown and sent, drawn from GLASSES at
							// that id minus one and tinted in the accent colour; an empty
							// selection hides the picture.
							glasses = selected;
							if (glasses.size() > 0) {
								civGlass.setImageResource(GLASSES[selected.get(0) - 1]);
								civGlass.setNormalColor(Color.parseColor("#00E9FF"));
								civGlass.setVisibility(View.VISIBLE);
							}
							else {
								civGlass.setVisibility(View.GONE);
							}
						}
					});
					dialog.show();
				}
			}
		});

		Button sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only an empty name or description blocks sending; each gets its own message, and
				// the name is checked first.
				if (name.getText().toString().equals("")) {
					CommonHelper.showMessageBox(AddCocktailActivity.this, "", getString(R.string.add_cocktail_name_missing), false);
				}
				else if (desc.getText().toString().equals("")) {
					CommonHelper.showMessageBox(AddCocktailActivity.this, "", getString(R.string.add_cocktail_desc_missing), false);
				}
				else {
					new AddCocktailTask().execute();
				}
			}
		});

		// Loads the taste, style and glass lists in the background while the form is shown.
		new GetVariablesTask().execute();
	}

	/**
	 * Request codes that tell the two photo sources apart in onActivityResult.
	 */
	static final int REQUEST_FROM_CAMERA = 0;
	static final int CHOOSE_FROM_GALLERY = 1;

	private void chooseFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, CHOOSE_FROM_GALLERY);
	}

	private File getPath(String filename) {
		// For "tmp_cam.jpg" this is the DrinkAdvisor folder in external storage, and the same file
		// is reused for every camera shot.
		final String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + java.io.File.separator + "DrinkAdvisor" + java.io.File.separator
				+ filename;
		File f = new File(SD_CARD_TEMP_DIR);
		try {
			// Creates any missing folders and an empty file. Failures are ignored, and the File is
			// returned whether or not it exists.
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
		}
		catch (Exception e) {
		}
		return f;
	}

	/**
	 * The camera's output file is kept, so its photo is read back even when this screen was
	 * recreated while the camera was in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("image_uri", mImageUri);
	}

	private void makePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app can take pictures, nothing is launched and mImageUri keeps its previous value.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			mImageUri = Uri.fromFile(getPath("tmp_cam.jpg"));
			// With EXTRA_OUTPUT the camera writes the full image to the file, so the result reads
			// that file rather than the returned intent.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);
		}
	}

	private void updatePhoto() {
		mPhoto.setImageBitmap(photo);
		takePhoto.setText(R.string.add_photo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_FROM_CAMERA:
			// The first decode only reads the dimensions without loading pixels; the second
			// decodes the scaled bitmap.
			if (resultCode == RESULT_OK && mImageUri != null) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mImageUri.getPath(), o);
				int h = o.outHeight;
				int w = o.outWidth;
				int max = h > w ? h : w;

				// Downsample so the longer side fits within 1024 px
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoder takes only powers of 2, so the size is rounded up to one. Example: a
				// longest side of 3000 gives 4 and 2048 gives 2. 1024 or less, and a max of 0 or
				// less, give 0, which the decoder reads as 1.
				options.inSampleSize = Integer.highestOneBit((max - 1) / 1024) * 2;
				photo = BitmapFactory.decodeFile(mImageUri.getPath(), options);

				updatePhoto();
			}
			break;
		case CHOOSE_FROM_GALLERY:
			if (resultCode == RESULT_OK) {
				// The picked content is queried for its file path so it can be decoded with
				// BitmapFactory like the camera file.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				// A provider that gives no cursor, row or file path column leaves the photo as it is.
				if (cursor == null)
					break;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (picturePath == null)
					break;

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, o);
				int h = o.outHeight;
				int w = o.outWidth;
				int max = h > w ? h : w;

				// Downsample so the longer side fits within 1024 px
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Same formula as the camera branch. For a 4000 px side, 4.
				options.inSampleSize = Integer.highestOneBit((max - 1) / 1024) * 2;
				photo = BitmapFactory.decodeFile(picturePath, options);

				updatePhoto();
			}
			break;
		}
		// The superclass sees every result, including those from the two photo requests handled
		// above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a dialog in code with a gallery button and a camera button; each one launches its
	 * source and then closes the dialog.
	 */
	public void showImageTypeDialog(Context context) {
		final Dialog d = new Dialog(context);
		d.setTitle(context.getString(R.string.choose_image_source));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		Button b1 = new Button(context);
		b1.setText(context.getString(R.string.gallery));
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFromGallery();
				d.dismiss();
			}
		});
		ll.addView(b1);
		Button b2 = new Button(context);
		b2.setText(context.getString(R.string.camera));
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makePhoto();
				d.dismiss();
			}
		});
		ll.addView(b2);
		d.setContentView(ll);
		d.show();
	}

	/**
	 * Sends the form: it reads the current field values, runs the query in the background, and
	 * thanks the user if the result passes checkResult.
	 */
	private class AddCocktailTask extends QueryTask<Void, Void, AddCocktailQuery> {

		@Override
		protected AddCocktailQuery doInBackground(Void... args) {
			// 0 is sent when no glass was chosen; otherwise the first chosen id is sent.
			int glass = 0;
			if (glasses != null && glasses.size() > 0) {
				glass = glasses.get(0);
			}
			String pictureString = null;
			if (photo != null) {
				pictureString = CommonHelper.getEncodedImage(photo);
			}
			int proof = 0;
			// Turns the selected strength button into its proof code, or 0 when none is selected.
			if (btnAlcNon.isSelected()) {
				proof = 4;
			}
			else if (btnAlcLow.isSelected()) {
				proof = 1;
			}
			else if (btnAlcMedium.isSelected()) {
				proof = 2;
			}
			else if (btnAlcFull.isSelected()) {
				proof = 3;
			}
			AddCocktailQuery query = new AddCocktailQuery(appSettings, name.getText().toString(), desc.getText().toString(), tastes, styles, glass, proof, pictureString);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(AddCocktailQuery query) {
			if (checkResult(query)) {
				CommonHelper.showMessageBox(AddCocktailActivity.this, "", getString(R.string.thank_you), true);
			}
			super.onPostExecute(query);
		}
	}

	/**
	 * Fetches the glass, style and taste lists; they are stored only when the query reports
	 * success.
	 */
	private class GetVariablesTask extends QueryTask<Void, Void, CocktailsInfoQuery> {

		@Override
		protected CocktailsInfoQuery doInBackground(Void... args) {
			CocktailsInfoQuery query = new CocktailsInfoQuery(appSettings, true);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CocktailsInfoQuery query) {
			// On failure the three lists stay null, so the category buttons keep ignoring taps.
			if (query.getResult()) {
				CocktailsInfoQuery.Data data = query.getData();
				cocktailsGlasses = data.categoriesGlasses;
				cocktailsStyles = data.categoriesStyles;
				cocktailsTastes = data.categoriesTastes;
			}
			super.onPostExecute(query);
		}
	}
}
