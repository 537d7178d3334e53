/*
 * Shows one cocktail's full details, fetched from the server by the integer "ID" intent extra.
 * onCreate sets up the header and footer controls and their listeners, hides the list, and starts
 * LoadTask. When the load succeeds, LoadTask stores the result in cocktail and calls update(),
 * which fills the ingredients, method, glass, styles, tastes and strength views and tells
 * BlocksAdapter to draw cocktail.blocks as list rows by block type. TranslateTask later swaps the
 * block texts in place and calls update() again. Liking, login-on-demand and sharing to Facebook
 * or Twitter all read the same cocktail field.
 */
package com.valrato.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.CocktailQuery;
import com.valrato.query.LikeQuery;
import com.valrato.query.TranslateCocktailQuery;
import com.valrato.settings.AppSettings;
import com.valrato.twitter.TwitterApp;
import com.valrato.types.Block;
import com.valrato.types.Ingredient;
import com.valrato.types.Picture;
import com.valrato.widgets.CocktailImage;
import com.valrato.widgets.CocktailMethodDialog;
import com.valrato.widgets.ColoredImageView;
import com.valrato.widgets.ImagesViewer;
import com.valrato.widgets.StrongButton2;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Locale;

public class CocktailActivity extends BasicWithSNActivity {

	/**
	 * Codes compared with Block.type in BlocksAdapter.getView; getItemViewType hands the same raw
	 * code to the ListView.
	 */
	private final static int BLOCK_POINTED_TEXT = 5;
	private final static int BLOCK_NUMERED_TEXT = 6;
	private final static int BLOCK_FACT = 7;
	private final static int BLOCK_GALLERY = 8;
	private final static int BLOCK_ONE = 1;
	private final static int BLOCK_TWO = 2;
	private final static int BLOCK_THREE = 3;
	private final static int BLOCK_FOUR = 4;
	private final static int BLOCK_TEXT = 9;

	private ListView listView;
	private LinearLayout llIngr;
	private ImageButton btnLike;
	private TextView tvLikeCount;
	private ColoredImageView civMethod;
	private ColoredImageView civGlass;
	private TextView tvMethod;
	private TextView tvGlass;
	private Button btnOz;
	private Button btnCl;
	private Button btnMl;
	private LinearLayout llMethodReadMore;
	private LinearLayout llStyles;
	private LinearLayout llTastes;
	private StrongButton2 btnAlcNon;
	private StrongButton2 btnAlcLow;
	private StrongButton2 btnAlcMedium;
	private StrongButton2 btnAlcFull;
	private Button btnTranslate;
	private BlocksAdapter adapter;
	/**
	 * Indexed by cocktail.method - 1 in update, so method values 1 to 7 map to these seven icons;
	 * METHODS_TEXT is indexed the same way, and GLASSES uses glass.id - 1 for ids 1 to 20.
	 */
	private static final int[] METHODS = new int[] { R.drawable.method_1, R.drawable.method_2, R.drawable.method_3, R.drawable.method_4, R.drawable.method_5, R.drawable.method_6, R.drawable.method_7 };
	private static final int[] GLASSES = new int[] { R.drawable.wineglass_1, R.drawable.wineglass_2, R.drawable.wineglass_3, R.drawable.wineglass_4, R.drawable.wineglass_5, R.drawable.wineglass_6, R.drawable.wineglass_7, R.drawable.wineglass_8, R.drawable.wineglass_9, R.drawable.wineglass_10, R.drawable.wineglass_11,
			R.drawable.wineglass_12, R.drawable.wineglass_13, R.drawable.wineglass_14, R.drawable.wineglass_15, R.drawable.wineglass_16, R.drawable.wineglass_17, R.drawable.wineglass_18, R.drawable.wineglass_19, R.drawable.wineglass_20 };
	private static final int[] METHODS_TEXT = new int[] { R.string.method_1, R.string.method_2, R.string.method_3, R.string.method_4, R.string.method_5, R.string.method_6, R.string.method_7 };
	/**
	 * The int extra turned into a string, then passed to the cocktail, translate and like queries.
	 */
	private String ID;
	/**
	 * Null until LoadTask succeeds; BlocksAdapter.getCount reports 0 rows until then.
	 */
	private CocktailQuery.Data cocktail;
	/**
	 * Request code for the login screen; onActivityResult retries the like when it comes back with
	 * RESULT_OK.
	 */
	private static final int LOGIN_REQUIED_FOR_LIKE = 0;
	private CocktailImage image;
	/**
	 * Set once in onCreate from getWidth(this) and used as the height of every gallery block's
	 * viewer.
	 */
	private int itemHeight;
	/**
	 * 0 means no share, 1 means Facebook and 2 means Twitter, read from the "share" extra.
	 * LoadTask resets it to 0 after the first successful load, so the share runs at most once.
	 */
	private int need_to_share = 0;
	/**
	 * Replaced by cocktail.pictures on every update; the first entry is the header image.
	 */
	private ArrayList<Picture> pictures = new ArrayList<Picture>();
	TwitterApp twitterApp;
	
	/**
	 * Hands the layout to the base class, which is expected to inflate it before findViewById runs
	 * in onCreate.
	 */
	public CocktailActivity() {
		super(R.layout.activity_cocktail);
	}

	/**
	 * The logo scrolls back to the first row, which is the header holding the cocktail details.
	 */
	@Override
	protected void onClickLogo() {
		listView.smoothScrollToPosition(0);
	}

	/**
	 * One value TextView per ingredient, in the same order as cocktail.ingredients.
	 * updateIngredients reads both lists at the same index i, so update clears and rebuilds them
	 * together.
	 */
	ArrayList<TextView> tvIngredientValues = new ArrayList<TextView>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		itemHeight = getWidth(this);
		
		// The extra must be an int, because it is read with getInt, which yields 0 when the key is
		// absent. Ingredient links to this screen therefore pass an int, not a string.
		ID = String.valueOf(getIntent().getExtras().getInt("ID"));
		need_to_share = getIntent().getIntExtra("share", 0);
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.header_cocktail, null);
		LinearLayout footer = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_cocktail, null);
		adapter = new BlocksAdapter(getApplicationContext());
		listView = (ListView) findViewById(R.id.listView);
		// Passing false makes the header and footer rows unselectable, so taps reach only their
		// own child views.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		// Stays hidden until LoadTask succeeds, so controls that read cocktail cannot be tapped
		// before it is set.
		listView.setVisibility(View.GONE);

		image = (CocktailImage) findViewById(R.id.image);
		// When a full height is already stored, the image is sized and captioned at once from the
		// "name" extra, before the cocktail data arrives; update later overwrites the caption.
		if (appSettings.getFullHeight() > 0) {
			image.setHeight(appSettings.getFullHeight());
			String name = getIntent().getStringExtra("name");
			if (name != null) image.setCaption(name.toUpperCase(Locale.getDefault()), 1.0f);
		}

		llIngr = (LinearLayout) findViewById(R.id.ll_ingr);
		TextView tvIngr = (TextView) findViewById(R.id.tv_ingr);
		tvIngr.setTypeface(TypefaceManager.typefaceProximaNovaLight);

		btnOz = (Button) findViewById(R.id.btn_oz);
		btnOz.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		// Ounces are the default unit. The three unit buttons act as one exclusive choice: each
		// click selects its own button, clears the other two, and re-renders the values, because
		// updateIngredients picks the format from whichever button is selected.
		btnOz.setSelected(true);
		btnOz.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnOz.setSelected(true);
				btnCl.setSelected(false);
				btnMl.setSelected(false);
				updateIngredients();
			}
		});

		btnCl = (Button) findViewById(R.id.btn_cl);
		btnCl.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		btnCl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnOz.setSelected(false);
				btnCl.setSelected(true);
				btnMl.setSelected(false);
				updateIngredients();
			}
		});

		btnMl = (Button) findViewById(R.id.btn_ml);
		btnMl.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		btnMl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnOz.setSelected(false);
				btnCl.setSelected(false);
				btnMl.setSelected(true);
				updateIngredients();
			}
		});

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.btn_like);
		btnLike = (ImageButton) relativeLayout.findViewById(R.id.button);
		btnLike.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only an unliked cocktail reacts; there is no unlike path.
				if (!v.isSelected()) {
					// With no user token, the login screen opens for a result, and
					// onActivityResult calls like() once login returns RESULT_OK.
					if (userToken.length() > 0) {
						like();
					} else {
						Intent i = new Intent(CocktailActivity.this, LoginReqquiredActivity.class);
						startActivityForResult(i, LOGIN_REQUIED_FOR_LIKE);
					}
				}
			}
		});

		TextView buttontext = (TextView) relativeLayout.findViewById(R.id.text);
		buttontext.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		tvLikeCount = (TextView) relativeLayout.findViewById(R.id.counter);
		tvLikeCount.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		LinearLayout llMethod = (LinearLayout) findViewById(R.id.ll_method);
		llMethod.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The read-more row is visible only when update found a non-empty method_desc, so
				// the dialog opens only when there is a description to show.
				if (llMethodReadMore.getVisibility() == View.VISIBLE) {
					CocktailMethodDialog dialog = new CocktailMethodDialog(CocktailActivity.this, cocktail.method, cocktail.glass.id, cocktail.method_desc);
					dialog.show();
				}
			}
		});
		
		civMethod = (ColoredImageView) findViewById(R.id.civ_method);
		// The method and glass icons and texts stay invisible until update sets them from the
		// loaded data.
		civMethod.setVisibility(View.INVISIBLE);

		civGlass = (ColoredImageView) findViewById(R.id.civ_glass);
		civGlass.setVisibility(View.INVISIBLE);

		TextView tvMethodCaption = (TextView) findViewById(R.id.tv_method);
		// Appends ": " to the caption text from the layout, so the value view reads as its
		// continuation.
		tvMethodCaption.setText(tvMethodCaption.getText().toString() + ": ");
		tvMethodCaption.setTypeface(TypefaceManager.typefaceProximaNovaBold);

		tvMethod = (TextView) findViewById(R.id.tv_method_value);
		tvMethod.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		tvMethod.setVisibility(View.INVISIBLE);

		TextView tvGlassCaption = (TextView) findViewById(R.id.tv_glass);
		tvGlassCaption.setText(tvGlassCaption.getText().toString() + ": ");
		tvGlassCaption.setTypeface(TypefaceManager.typefaceProximaNovaBold);

		tvGlass = (TextView) findViewById(R.id.tv_glass_value);
		tvGlass.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		tvGlass.setVisibility(View.INVISIBLE);

		llMethodReadMore = (LinearLayout) findViewById(R.id.ll_read_more);
		llMethodReadMore.setVisibility(View.GONE);

		TextView tvReadMore = (TextView) findViewById(R.id.tv_read_more);
		tvReadMore.setTypeface(TypefaceManager.typefaceProximaNovaBold);

		TextView tvCocktailStyle = (TextView) findViewById(R.id.tv_cocktail_style);
		tvCocktailStyle.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		llStyles = (LinearLayout) findViewById(R.id.ll_styles);

		TextView tvCocktailTaste = (TextView) findViewById(R.id.tv_cocktail_taste);
		tvCocktailTaste.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		llTastes = (LinearLayout) findViewById(R.id.ll_tastes);

		TextView tvStrong = (TextView) findViewById(R.id.tv_strong);
		tvStrong.setTypeface(TypefaceManager.typefaceProximaNovaLight);

		// strength types: 1 low, 2 medium, 3 full, 4 non-alcoholic
		btnAlcNon = (StrongButton2) findViewById(R.id.btn_alc_non);
		// These codes match cocktail.proof, and update selects the button whose code equals proof.
		btnAlcNon.setType(4);

		btnAlcLow = (StrongButton2) findViewById(R.id.btn_alc_low);
		btnAlcLow.setType(1);

		btnAlcMedium = (StrongButton2) findViewById(R.id.btn_alc_medium);
		btnAlcMedium.setType(2);

		btnAlcFull = (StrongButton2) findViewById(R.id.btn_alc_full);
		btnAlcFull.setType(3);

		btnTranslate = (Button) findViewById(R.id.btn_show_translation);
		// The translate button is offered only when AppSettings.needTranslate is set; after a
		// successful translation TranslateTask hides it again.
		if (!AppSettings.needTranslate) {
			btnTranslate.setVisibility(View.GONE);
		} else {
			btnTranslate.setTypeface(TypefaceManager.typefaceProximaNovaBold);
			btnTranslate.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					new TranslateTask().execute();
				}
			});
		}

		TextView tvShareTo = (TextView) findViewById(R.id.tv_share_to);
		tvShareTo.setTypeface(TypefaceManager.typefaceProximaNovaBold);

		ImageView ivFacebook = (ImageView) findViewById(R.id.iv_facebook);
		ivFacebook.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				shareFacebook(cocktail.name, "", cocktail.shareURL, null);
			}
		});
		
		ImageView ivTwitter = (ImageView) findViewById(R.id.iv_twitter);
		ivTwitter.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The TwitterApp is created lazily on first use. Without an access token the user
				// is sent to authorize, and twitterListener.onComplete posts the status once a
				// token exists.
				if (twitterApp == null) twitterApp = new TwitterApp(CocktailActivity.this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret), twitterListener);
				if (twitterApp.hasAccessToken()) {
					new UpdateTwitterStatusTask().execute(getString(R.string.share_text_cocktail_twitter) + ". " + cocktail.shareURL);
				} else {
					twitterApp.authorize();
				}					
			}
		});
		
		// Starts the only network load of the cocktail; every other view fills from its result.
		new LoadTask().execute();
	}
	
	/**
	 * Finishes a Twitter share that began with authorize(): on completion it posts the share text
	 * and URL if a token is now present. Errors are ignored.
	 */
	TwitterApp.TwDialogListener twitterListener = new TwitterApp.TwDialogListener() {
		
		public void onError(String value) {
			
		}
		
		public void onComplete(String value) {
			if (twitterApp.hasAccessToken()) {
				new UpdateTwitterStatusTask().execute(getString(R.string.share_text_cocktail_twitter) + ". " + cocktail.shareURL);
			}					
		}
	};
	
	/**
	 * Posts the tweet off the UI thread. Any exception is printed and swallowed, and no result
	 * reaches the UI.
	 */
	private class UpdateTwitterStatusTask extends QueryTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				twitterApp.updateStatus(params[0]);
			} catch (Exception e) {  
				e.printStackTrace();
			}
	        
	        return null;
		}
	}

	/**
	 * Fetches the cocktail's texts in the device language and copies them over the loaded blocks.
	 */
	private class TranslateTask extends QueryTask<Void, Void, TranslateCocktailQuery> {

		@Override
		protected TranslateCocktailQuery doInBackground(Void... params) {
			TranslateCocktailQuery query = new TranslateCocktailQuery(appSettings, ID, Locale.getDefault().getLanguage());
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(TranslateCocktailQuery query) {
			if (checkResult(query)) {
				TranslateCocktailQuery.Data data = query.getData();
				// Texts are matched by position. They are copied only when the top-level block
				// counts match, and children only when each pair's child counts match. If the
				// top-level counts differ, nothing is copied, yet update still runs and the button
				// is hidden.
				if (data.blocks.size() == cocktail.blocks.size()) {
					for (int i = 0; i < data.blocks.size(); i++) {
						Block block_to = cocktail.blocks.get(i);
						Block block_from = data.blocks.get(i);
						block_to.text = block_from.text;
						if (block_to.child_blocks.size() == block_from.child_blocks.size()) {
							for (int j = 0; j < block_from.child_blocks.size(); j++) {
								Block child_to = block_to.child_blocks.get(j);
								Block child_from = block_from.child_blocks.get(j);
								child_to.text = child_from.text;
							}
						}
					}
				}
				update();
				btnTranslate.setVisibility(View.GONE);
			}
			// The base onPostExecute runs after the views are updated, for both success and
			// failure.
			super.onPostExecute(query);
		}
	}
	
	/**
	 * Registers a like for this cocktail with a GET request. like() passes no parameter, so the
	 * query receives an empty string.
	 */
	private class LikeTask extends QueryTask<String, Void, LikeQuery> {

		@Override
		protected LikeQuery doInBackground(String... params) {
			LikeQuery likeQuery = new LikeQuery(appSettings, LikeQuery.COCKTAILS, ID, (params.length>0) ? params[0] : "");
			likeQuery.getResponse("GET");
			return likeQuery;
		}

		@Override
		protected void onPostExecute(LikeQuery likeQuery) {
			if (checkResult(likeQuery)) {
				btnLike.setSelected(true);
				// Shows the raw count returned by the server, while update formats the loaded
				// count through CommonHelper.getMnemonicCount.
				tvLikeCount.setText(Integer.toString(likeQuery.getData().likes_count));
			}
			super.onPostExecute(likeQuery);
		}
	}

	/**
	 * Loads the cocktail by ID in the background. On success it fills the screen, shows the list
	 * and performs any share requested by the "share" extra.
	 */
	private class LoadTask extends QueryTask<Void, Void, CocktailQuery> {

		@Override
		protected CocktailQuery doInBackground(final Void... params) {
			CocktailQuery cocktailQuery = new CocktailQuery(appSettings, ID);
			cocktailQuery.getResponse();
			return cocktailQuery;
		}

		@Override
		protected void onPostExecute(final CocktailQuery cocktailQuery) {
			if (checkResult(cocktailQuery)) {
				cocktail = cocktailQuery.getData();
				update();
				listView.setVisibility(View.VISIBLE);
				// 1 - share to Facebook, 2 - share to Twitter
				if (need_to_share == 1) {
					shareFacebook(cocktail.name, "", cocktail.shareURL, null);
				} else if (need_to_share == 2) {
					if (twitterApp == null) twitterApp = new TwitterApp(CocktailActivity.this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret), twitterListener);
					if (twitterApp.hasAccessToken()) {
						new UpdateTwitterStatusTask().execute(getString(R.string.share_text_cocktail_twitter) + ". " + cocktail.shareURL);
					} else {
						twitterApp.authorize();
					}					
				}
				// Cleared so that the requested share does not repeat.
				need_to_share = 0;
			}
			super.onPostExecute(cocktailQuery);
		}
	}

	/**
	 * Rebuilds every header view from cocktail. It runs after the load and again after a
	 * translation, so each container is emptied before it is refilled. cocktail.pictures must hold
	 * at least one entry, since the first picture becomes the header image.
	 */
	private void update() {
		pictures = cocktail.pictures;
		image.setPicture(pictures.get(0).path);
		image.setCaption(cocktail.name.toUpperCase(Locale.getDefault()), 1.0f);

		LayoutInflater inflater = LayoutInflater.from(this);

		llIngr.removeAllViews();
		tvIngredientValues.clear();
		for (int i = 0; i < cocktail.ingredients.size(); i++) {
			final Ingredient ingr = cocktail.ingredients.get(i);
			// An ingredient with description text gets the larger selected layout and a
			// description line; all others use the normal layout.
			boolean selected = false;
			if ((ingr.text != null) && (ingr.text.length() > 0)) {
				selected = true;
			}

			final LinearLayout llRoot = (LinearLayout) inflater.inflate((selected) ? R.layout.listitem_ingredient_selected : R.layout.listitem_ingredient_normal, null);

			TextView name = (TextView) llRoot.findViewById(R.id.tv_name);
			name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
			name.setText(ingr.name);

			TextView value = (TextView) llRoot.findViewById(R.id.tv_value);
			value.setTypeface(TypefaceManager.typefaceProximaNovaBold);
			tvIngredientValues.add(value);

			if (selected) {
				TextView desc = (TextView) llRoot.findViewById(R.id.tv_desc);
				desc.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				desc.setText(ingr.text);
			}

			llRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// An ingredient links to another screen only when both goal_type and goal_id are
			// non-zero. Linked names are underlined and the whole row becomes clickable; unlinked
			// names and values get a fixed muted color.
			if ((ingr.goal_type != 0) && (ingr.goal_id != 0)) {
				// underline ingredients that link somewhere
				SpannableString content = new SpannableString(name.getText());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				name.setText(content);
				llRoot.setOnClickListener(new View.OnClickListener() {

					public void onClick(final View v) {
						// 1 bar, 2 drink, 3 cocktail, 4 review, 5 brand
						switch (ingr.goal_type) {
						case 1: {
							Intent intent = new Intent(CocktailActivity.this, BarActivity.class);
							// goal_id is an int here. The bar, drink and review screens receive it
							// as a string, while the cocktail and brand screens receive the int,
							// which matches how this activity reads its own "ID" with getInt.
							intent.putExtra("ID", Integer.toString(ingr.goal_id));
							startActivity(intent);
							break;
						}
						case 2: {
							Intent intent = new Intent(CocktailActivity.this, DrinkActivity.class);
							intent.putExtra("ID", Integer.toString(ingr.goal_id));
							startActivity(intent);
							break;
						}
						case 3: {
							Intent intent = new Intent(CocktailActivity.this, CocktailActivity.class);
							intent.putExtra("ID", ingr.goal_id);
							startActivity(intent);
							break;
						}
						case 4: {
							Intent intent = new Intent(CocktailActivity.this, ReviewActivity.class);
							intent.putExtra("ID", Integer.toString(ingr.goal_id));
							startActivity(intent);
							break;
						}
						case 5: {
							Intent intent = new Intent(CocktailActivity.this, BrandActivity.class);
							intent.putExtra("ID", ingr.goal_id);
							startActivity(intent);
							break;
						}
						default:
							break;
						}
					}
				});
			} else {
				name.setTextColor(Color.parseColor("#AABCD7"));
				value.setTextColor(Color.parseColor("#AABCD7"));
			}

			llIngr.addView(llRoot);
		}
		// Values are filled only after all value views exist, because updateIngredients indexes
		// tvIngredientValues.
		updateIngredients();

		btnLike.setSelected(cocktail.like);
		tvLikeCount.setText(CommonHelper.getMnemonicCount(cocktail.likes_count));

		// For example, method 3 selects METHODS[2] and METHODS_TEXT[2], and glass id 1 selects
		// GLASSES[0].
		civMethod.setImageResource(METHODS[cocktail.method - 1]);
		civMethod.setNormalColor(Color.parseColor("#00BAFF"));
		civMethod.setVisibility(View.VISIBLE);

		civGlass.setImageResource(GLASSES[cocktail.glass.id - 1]);
		civGlass.setNormalColor(Color.parseColor("#00BAFF"));
		civGlass.setVisibility(View.VISIBLE);

		tvMethod.setText(getString(METHODS_TEXT[cocktail.method - 1]));
		tvMethod.setVisibility(View.VISIBLE);

		tvGlass.setText(cocktail.glass.name);
		tvGlass.setVisibility(View.VISIBLE);

		// Only ever made visible here. The method row's click handler checks this visibility
		// before opening the description dialog.
		if ((cocktail.method_desc != null) && (cocktail.method_desc.length() > 0)) {
			llMethodReadMore.setVisibility(View.VISIBLE);
		}

		// Styles and tastes use the same chip layout. Both containers are cleared first, so a
		// second update does not duplicate the chips.
		llStyles.removeAllViews();
		for (int i = 0; i < cocktail.styles.size(); i++) {
			LinearLayout llRoot = (LinearLayout) inflater.inflate(R.layout.listitem_cocktail_style, null);

			TextView text = (TextView) llRoot.findViewById(R.id.tv_text);
			text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
			text.setText(cocktail.styles.get(i).name);

			llStyles.addView(llRoot);
		}

		llTastes.removeAllViews();
		for (int i = 0; i < cocktail.tastes.size(); i++) {
			LinearLayout llRoot = (LinearLayout) inflater.inflate(R.layout.listitem_cocktail_style, null);

			TextView text = (TextView) llRoot.findViewById(R.id.tv_text);
			text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
			text.setText(cocktail.tastes.get(i).name);

			llTastes.addView(llRoot);
		}

		// When proof is 1 to 4, exactly one strength button is selected; any other value leaves
		// all four unselected.
		btnAlcNon.setSelected(cocktail.proof == 4);
		btnAlcLow.setSelected(cocktail.proof == 1);
		btnAlcMedium.setSelected(cocktail.proof == 2);
		btnAlcFull.setSelected(cocktail.proof == 3);

		// Makes the ListView call getView again, so new or translated block texts appear.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Writes each ingredient's amount into its value view, following the selected unit. Volume
	 * uses v1 with oz and v2 with cl. Millilitres are v2 times 10, truncated: "4.5" gives 45 ml
	 * and "2.25" gives 22 ml. Weight shows v1 with gr, and text type shows v1 as it is. An empty
	 * source string clears the view, and an unknown type leaves it unchanged.
	 */
	private void updateIngredients() {
		for (int i = 0; i < cocktail.ingredients.size(); i++) {
			Ingredient ingr = cocktail.ingredients.get(i);
			TextView tvText = tvIngredientValues.get(i);
			// 1 volume, 2 weight, 3 plain text
			switch (ingr.type) {
			// Volume: the unit buttons are checked in order oz, cl, ml, and the first selected one
			// decides the format.
			case 1:
				if (btnOz.isSelected()) {
					if (ingr.v1.length() > 0) {
						tvText.setText(ingr.v1 + " oz.");
					} else {
						tvText.setText("");
					}
				} else if (btnCl.isSelected()) {
					if (ingr.v2.length() > 0) {
						tvText.setText(ingr.v2 + " cl.");
					} else {
						tvText.setText("");
					}
				} else if (btnMl.isSelected()) {
					if (ingr.v2.length() > 0) {
						tvText.setText(Integer.toString((int) (Float.parseFloat(ingr.v2) * 10)) + " ml.");
					} else {
						tvText.setText("");
					}
				}
				break;
			case 2:
				if (ingr.v1.length() > 0) {
					tvText.setText(ingr.v1 + " gr.");
				} else {
					tvText.setText("");
				}
				break;
			case 3:
				tvText.setText(ingr.v1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * All likes go through LikeTask, both from the button and after a successful login.
	 */
	private void like() {
		new LikeTask().execute();
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result acts; a cancelled login leaves the like undone.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOGIN_REQUIED_FOR_LIKE:
				like();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns each entry of cocktail.blocks into one list row below the header, choosing the layout
	 * by Block.type.
	 */
	private class BlocksAdapter extends BaseAdapter {

		LayoutInflater layoutInflater;

		public BlocksAdapter(final Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (cocktail == null) ? 0 : cocktail.blocks.size();
		}

		/**
		 * The position doubles as both the item and its id, since rows are built straight from
		 * cocktail.blocks.
		 */
		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		@Override
		public int getItemViewType(final int position) {
			// Returns the raw block code as the view type, the same code getView switches on.
			return cocktail.blocks.get(position).type;
		}

		@SuppressLint("DefaultLocale")
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Each known block type replaces row with a freshly built view. A type that matches no
			// case returns the recycled convertView unchanged.
			View row = convertView;
			final Block block = cocktail.blocks.get(position);
			
			// A new holder is made per call and never attached to the row; it only groups the view
			// lookups for the case being built.
			ViewHolder viewHolder = new ViewHolder();
			switch (block.type) {
			case BLOCK_ONE:
				// A number of -1 means the block has no number, so the plain layout is used; any
				// other value picks the variant that shows it.
				if (block.number != -1) {
					row = layoutInflater.inflate(R.layout.listitem_reviewone_block1_1, parent, false);
					viewHolder.item_number = (TextView) row.findViewById(R.id.tv_reviewone_blocknum1);
					viewHolder.item_number.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.item_number.setText(Integer.toString(block.number));
				} else {
					row = layoutInflater.inflate(R.layout.listitem_reviewone_block1, parent, false);
				}
				viewHolder.text = (TextView) row.findViewById(R.id.tv_reviewone_block1);
				viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				// The heading text is upper-cased with the default locale.
				viewHolder.text.setText(block.text.toUpperCase());
				break;
			case BLOCK_TWO:
				if (block.number != -1) {
					row = layoutInflater.inflate(R.layout.listitem_reviewone_block2_1, parent, false);
					viewHolder.item_number = (TextView) row.findViewById(R.id.tv_reviewone_blocknum21);
					viewHolder.item_number.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.item_number.setText(Integer.toString(block.number));
				} else {
					row = layoutInflater.inflate(R.layout.listitem_reviewone_block2, parent, false);
				}
				viewHolder.text = (TextView) row.findViewById(R.id.tv_reviewone_block2);
				viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				viewHolder.text.setText(block.text.toUpperCase());
				break;
			case BLOCK_THREE:
				// Block three uses a fixed layout and binds no data from the block.
				row = layoutInflater.inflate(R.layout.listitem_reviewone_block3, parent, false);
				break;
			case BLOCK_FOUR:
				row = layoutInflater.inflate(R.layout.listitem_reviewone_block4, parent, false);
				viewHolder.text = (TextView) row.findViewById(R.id.tv_reviewone_block4);
				viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				viewHolder.text.setText(block.text);
				break;
			case BLOCK_POINTED_TEXT: {
				// Builds a vertical container at runtime with one inflated child view per child
				// block. It needs AbsListView layout params because it is used directly as a list
				// row.
				LinearLayout linearLayout = new LinearLayout(CocktailActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				for (int j = 0; j < block.child_blocks.size(); j++) {
					View itemView = layoutInflater.inflate(R.layout.block_pointed_text, null);
					viewHolder.text = (TextView) itemView.findViewById(R.id.tv_text);
					viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.text.setText(block.child_blocks.get(j).text);
					linearLayout.addView(itemView);
				}
				row = linearLayout;
				break;
			}
			// Same construction as the pointed list, but each item also shows the child block's
			// own number.
			case BLOCK_NUMERED_TEXT: {
				LinearLayout linearLayout = new LinearLayout(CocktailActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				for (int j = 0; j < block.child_blocks.size(); j++) {
					View itemView = layoutInflater.inflate(R.layout.block_numered_text, null);
					viewHolder.item_number = (TextView) itemView.findViewById(R.id.tv_number);
					viewHolder.item_number.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.item_number.setText(Integer.toString(block.child_blocks.get(j).number));
					viewHolder.text = (TextView) itemView.findViewById(R.id.tv_text);
					viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.text.setText(block.child_blocks.get(j).text);
					linearLayout.addView(itemView);
				}
				row = linearLayout;
				break;
			}
			// Built like the numbered list, but each child uses the fact layout.
			case BLOCK_FACT: {
				LinearLayout linearLayout = new LinearLayout(CocktailActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				for (int j = 0; j < block.child_blocks.size(); j++) {
					View itemView = layoutInflater.inflate(R.layout.block_fact, null);
					viewHolder.item_number = (TextView) itemView.findViewById(R.id.tv_number);
					viewHolder.item_number.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.item_number.setText(Integer.toString(block.child_blocks.get(j).number));
					viewHolder.text = (TextView) itemView.findViewById(R.id.tv_text);
					viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
					viewHolder.text.setText(block.child_blocks.get(j).text);
					linearLayout.addView(itemView);
				}
				row = linearLayout;
				break;
			}
			// Shows the child blocks' pictures in a viewer whose height is itemHeight. A tap on
			// picture ind opens the target of child_blocks[ind].
			case BLOCK_GALLERY: {
				row = layoutInflater.inflate(R.layout.block_gallery, parent, false);
				viewHolder.viewer = (ImagesViewer) row.findViewById(R.id.viewer);
				viewHolder.viewer.setHeight(itemHeight);
				viewHolder.viewer.setListener(new ImagesViewer.Listener() {
					public void onClick(int ind) {
						Block child = block.child_blocks.get(ind);
						// 1 bar, 2 drink, 3 cocktail, 4 review, 5 brand, 7 YouTube video
						switch (child.goal_type) {
						// Here goal_id is a string. Bar, drink and review receive it unchanged,
						// while cocktail and brand parse it to an int, so it must be numeric for
						// those types. Type 7 appends it to a YouTube watch address and opens that
						// externally.
						case 1: {
							Intent intent = new Intent(CocktailActivity.this, BarActivity.class);
							intent.putExtra("ID", child.goal_id);
							startActivity(intent);
							break;
						}
						case 2: {
							Intent intent = new Intent(CocktailActivity.this, DrinkActivity.class);
							intent.putExtra("ID", child.goal_id);
							startActivity(intent);
							break;
						}
						case 3: {
							Intent intent = new Intent(CocktailActivity.this, CocktailActivity.class);
							intent.putExtra("ID", Integer.parseInt(child.goal_id));
							startActivity(intent);
							break;
						}
						case 4: {
							Intent intent = new Intent(CocktailActivity.this, ReviewActivity.class);
							intent.putExtra("ID", child.goal_id);
							startActivity(intent);
							break;
						}
						case 5: {
							Intent intent = new Intent(CocktailActivity.this, BrandActivity.class);
							intent.putExtra("ID", Integer.parseInt(child.goal_id));
							startActivity(intent);
							break;
						}
						case 7: {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + child.goal_id));
							startActivity(browserIntent);
							break;
						}
						default:
							break;
						}

					}
				});
				ArrayList<ImagesViewer.Item> items = new ArrayList<ImagesViewer.Item>();
				for (int j = 0; j < block.child_blocks.size(); j++) {
					Block child = block.child_blocks.get(j);
					// Items are marked as video when goal_type is 7, the same type the tap handler
					// sends to YouTube.
					items.add(viewHolder.viewer.new Item(child.picture, child.goal_type == 7));
				}
				viewHolder.viewer.setURLs(items);
				break;
			}
			case BLOCK_TEXT: {
				row = layoutInflater.inflate(R.layout.block_text, parent, false);
				viewHolder.text = (TextView) row.findViewById(R.id.tv_text);
				viewHolder.text.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				viewHolder.text.setText(block.text);
				break;
			}
			default:
				break;
			}

			return row;
		}

		/**
		 * Holds the views bound by one getView call.
		 */
		private class ViewHolder {

			public TextView text;
			public TextView item_number;
			public ImagesViewer viewer;
			@SuppressWarnings("unused")
			public WebImageView logo;
			@SuppressWarnings("unused")
			public LinearLayout ll_img;
		}
	}
}
