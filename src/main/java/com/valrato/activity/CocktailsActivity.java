/*
 * Shows cocktails either as a paged list fetched 25 at a time or as a list of bundles that lead
 * into such lists, with a search box and a filter screen narrowing what is fetched. The field
 * bundleMode picks the view: 0 is a top-level cocktail list, 1 is every cocktail reached from the
 * bundle list, 2 is the cocktails of one bundle and 3 is the bundle list. switchMode sets the
 * adapter, scroll listener and buttons for a mode and starts the matching background task; refresh
 * discards loaded cocktails and fetches from offset 0. Search text, filter results, purchase
 * results and the back key all route through refresh or switchMode, sharing the fields filter,
 * needApplyFilter and forceAllCocktails.
 */
package com.valrato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.valrato.ControlApplication;
import com.valrato.R;
import com.valrato.helpers.CocktailsFilter;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.StatisticsHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.CocktailsBundlesQuery;
import com.valrato.query.CocktailsInfoQuery;
import com.valrato.query.CocktailsQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Cocktail;
import com.valrato.types.CocktailBundle;
import com.valrato.widgets.ColoredImageView;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;

public class CocktailsActivity extends BasicActivity {
	
	/**
	 * Request code for the filter screen; onActivityResult reloads the list when it returns
	 * RESULT_OK.
	 */
	private final static int APPLY_FILTER = 10;

	/**
	 * Twenty glass icons indexed by a cocktail's glass number minus one, so glass 1 maps to index
	 * 0 and glass 20 to index 19.
	 */
	private final static int[] GLASSES = {
		R.drawable.wineglass_1_small,	R.drawable.wineglass_2_small,	R.drawable.wineglass_3_small,	R.drawable.wineglass_4_small, 
		R.drawable.wineglass_5_small,	R.drawable.wineglass_6_small,	R.drawable.wineglass_7_small,	R.drawable.wineglass_8_small,
		R.drawable.wineglass_9_small, 	R.drawable.wineglass_10_small,	R.drawable.wineglass_11_small,	R.drawable.wineglass_12_small,
		R.drawable.wineglass_13_small,	R.drawable.wineglass_14_small,	R.drawable.wineglass_15_small,	R.drawable.wineglass_16_small,
		R.drawable.wineglass_17_small,	R.drawable.wineglass_18_small,	R.drawable.wineglass_19_small,	R.drawable.wineglass_20_small };
	
	private ListView listView;
	private CocktailsListAdapter cocktailsAdapter;
	private BundlesListAdapter bundlesAdapter;
	private ArrayList<Cocktail> cocktails = new ArrayList<Cocktail>();
	private ArrayList<CocktailBundle> bundles = new ArrayList<CocktailBundle>();
	/**
	 * loading blocks a second page request while one runs; isEmpty becomes true once every
	 * cocktail the server counts has been loaded, which stops paging.
	 */
	private boolean loading = false, isEmpty = false;
	private GetCocktailsTask loadingTask;
	private LinearLayout llSearch, llNothing;
	/**
	 * Id lists passed into each cocktail query; switchMode copies them from the launching intent
	 * and a filter-screen result sets them all to null.
	 */
	private ArrayList<Integer> tastes, proof, styles, glasses, ingr;
	private String filter;
	private RelativeLayout rlListView;
	private SearchView searchView;
	private int cocktailsTotal = 0;
	/**
	 * 0 top-level cocktails, 1 all cocktails entered from bundles, 2 one bundle's cocktails, 3 the
	 * bundle list.
	 */
	private int bundleMode = 0;
	private int bundleId = -1;
	/**
	 * Sort order sent with the query; it defaults to 1 when the intent has none and is replaced by
	 * CocktailsFilter.sort after the filter screen.
	 */
	private int sort = 1;
	private Button btnFilters;
	/**
	 * needApplyFilter makes a bundle query in mode 2 carry the filter and search text;
	 * forceAllCocktails records that a search jumped from the bundle list to mode 1, so closing
	 * the search goes back to mode 3.
	 */
	private boolean needApplyFilter = false, forceAllCocktails = false;
	/**
	 * Fetches the next page of cocktails, using the adapter's current row count as the offset, and
	 * appends it to the shared list.
	 */
	public class GetCocktailsTask extends QueryTask<Void, Void, CocktailsQuery> {

		/**
		 * Page size requested from the server on every load.
		 */
		private final int LIMIT = 25;

		@Override
		protected CocktailsQuery doInBackground(Void... params) {
			CocktailsQuery query;
			// A bundle view without an active filter or search asks only for the bundle's
			// cocktails; every other case sends the full filter set, using bundle id 0 outside
			// mode 2.
			if (bundleMode == 2) {
				if (needApplyFilter) {
					query = new CocktailsQuery(appSettings, bundleId, tastes, proof, styles, glasses, ingr,
							sort, cocktailsAdapter.getCount(), LIMIT, filter);
				}
				else {
					query = new CocktailsQuery(appSettings, bundleId, cocktailsAdapter.getCount(), LIMIT);
				}
			}
			else {
				query = new CocktailsQuery(appSettings, 0, tastes, proof, styles, glasses, ingr,
						sort, cocktailsAdapter.getCount(), LIMIT, filter);
			}
			// Runs the network request here on the background thread so onPostExecute only reads
			// the parsed data.
			query.getResponse();
			
			return query;
		}

		@Override
		protected void onPostExecute(CocktailsQuery result) {
			// On a failed result the list is left unchanged, but the empty-list check below still
			// runs.
			if (checkResult(result)) {
				
				CocktailsQuery.Data data = result.getData();

				if (data.cocktails.size() > 0) {
					cocktailsAdapter.addData(result.getData());
				}
				// Total from the server drives the promo count and the end-of-data test; for
				// example 25 loaded of a count of 25 sets isEmpty and stops further scroll loads.
				cocktailsTotal = data.count;
				isEmpty = cocktails.size() == data.count;
			}
			// No cocktails after the request, whether failed or empty, swaps the list for the
			// nothing-found panel with its reset button.
			if (cocktails.size() == 0){
				rlListView.setVisibility(View.GONE);
				llNothing.setVisibility(View.VISIBLE);
			}

			loading = false;
			
			super.onPostExecute(result);
		}

	}
	/**
	 * Loads the bundle list for mode 3, or falls back to a plain cocktail list when the server
	 * returns no bundles.
	 */
	private class GetBundlesTask extends QueryTask<Void, Void, CocktailsBundlesQuery> {

		@Override
		protected CocktailsBundlesQuery doInBackground(Void... params) {
			CocktailsBundlesQuery query = new CocktailsBundlesQuery(appSettings);
			query.getResponse();
			
			return query;
		}

		@Override
		protected void onPostExecute(CocktailsBundlesQuery result) {
			if (checkResult(result)) {
				CocktailsBundlesQuery.Data data = result.getData();
				
				// With no bundles the screen behaves as mode 0, attaching the cocktail adapter and
				// paging listener before the first load.
				if (data.bundles.size() == 0) {
					bundleMode = 0;
					listView.setAdapter(cocktailsAdapter);
					listView.setOnScrollListener(scrollListener);
					refresh();
				}
				else {
					// Prepends a synthetic all-cocktails entry of type 0, built from the
					// response's totals, before the server bundles, so it is always the first row.
					bundles.clear();
					CocktailBundle bundleAllCocktails = new CocktailBundle();
					bundleAllCocktails.type = 0;
					bundleAllCocktails.title = getString(R.string.cocktail_bundles_all_cocktails);
					bundleAllCocktails.picture = data.all_cocktails_picture;
					bundleAllCocktails.count = data.all_cocktails_count;
					bundles.add(bundleAllCocktails);

					bundles.addAll(data.bundles);
					listView.setAdapter(bundlesAdapter);
				}
				
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Fills AppSettings' vocabularies, then opens the filter screen.
	 */
	private class GetCocktailsInfoTask extends QueryTask<Void, Void, CocktailsInfoQuery> {

		@Override
		protected CocktailsInfoQuery doInBackground(Void... params) {
			CocktailsInfoQuery query = new CocktailsInfoQuery(appSettings, false);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CocktailsInfoQuery result) {
			// The filter screen opens only after its category lists have been stored; a failed
			// request opens nothing.
			if (checkResult(result)) {
				CocktailsInfoQuery.Data data = result.getData();
				AppSettings.cocktailsTastes = data.categoriesTastes;
				AppSettings.cocktailsStyles = data.categoriesStyles;
				AppSettings.cocktailsGlasses = data.categoriesGlasses;
				AppSettings.cocktailsIngredientsAlco = data.categoriesIngrediendsAlco;
				AppSettings.cocktailsIngrediendsNonAlco = data.categoriesIngrediendsNonAlco;
				startActivityForResult(new Intent(CocktailsActivity.this, FilterCoctailsActivity.class), APPLY_FILTER);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Renders the shared cocktails list; in free mode it shows six cocktails and a purchase promo
	 * as the seventh row.
	 */
	private class CocktailsListAdapter extends ListViewAdapter {

		private LayoutInflater layoutInflater;

		public CocktailsListAdapter(Context context, ListView listView) {
			super(listView, R.id.picture);
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Appends rather than replaces, so successive pages accumulate until refresh clears the
		 * list.
		 */
		public void addData(CocktailsQuery.Data data) {
			cocktails.addAll(data.cocktails);
			
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Full mode shows every loaded cocktail; free mode reports a fixed 7 rows once
			// anything is loaded, and 0 while the list is empty.
			return (cocktails.size() == 0 ? 0 : (appSettings.isFullMode() ? cocktails.size() : 7));
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the loaded data instead of throwing.
			return position < cocktails.size() ? cocktails.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or recycles a row, setting it up either as the purchase promo or as one cocktail
		 * with its click handler.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			final ViewHolder viewHolder;

			// Lookups and typefaces are done once per inflated row and kept in a ViewHolder stored
			// as the tag for recycled rows.
			if (row == null) {
				row = layoutInflater.inflate(R.layout.listitem_cocktails, null);
				viewHolder = new ViewHolder();
				
				viewHolder.rlCocktailInfo = (RelativeLayout)row.findViewById(R.id.rl_cocktail_info);
				
				viewHolder.picture = (WebImageView)viewHolder.rlCocktailInfo.findViewById(R.id.picture);
				viewHolder.picture.setHeight(123);
				viewHolder.name = (TextView)viewHolder.rlCocktailInfo.findViewById(R.id.title);
				viewHolder.name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				viewHolder.alc = (TextView)viewHolder.rlCocktailInfo.findViewById(R.id.tv_strong);
				viewHolder.alc.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				viewHolder.circle = (ImageView)viewHolder.rlCocktailInfo.findViewById(R.id.iv_circle);
				viewHolder.glass = (ColoredImageView)row.findViewById(R.id.iv_wineglass);
				
				viewHolder.llGetAccess = (LinearLayout)row.findViewById(R.id.include_purchase);
				viewHolder.tvPromoText = (TextView)viewHolder.llGetAccess.findViewById(R.id.tv_promo_text);
				viewHolder.tvPromoText.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				Button btnGetAccess = (Button)viewHolder.llGetAccess.findViewById(R.id.btn_get_access);
				btnGetAccess.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				btnGetAccess.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(CocktailsActivity.this, PurchaseFullModeActivity.class), 1011);	
					}
				});
				
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}

			// In free mode the seventh row is a purchase promo instead of a cocktail
			if (!CocktailsActivity.this.appSettings.isFullMode() && position == 6)  {
				
				viewHolder.rlCocktailInfo.setVisibility(View.GONE);
				viewHolder.llGetAccess.setVisibility(View.VISIBLE);

				// Promo counts the cocktails hidden beyond the six shown; with cocktailsTotal 40
				// it reads "+ 34" followed by the label.
				viewHolder.tvPromoText.setText("+ " + String.valueOf(cocktailsTotal - 6) + " " + getString(R.string.buylabelcocktails));
				
				// The row click is replaced on every bind because recycled rows can switch between
				// promo and cocktail.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(CocktailsActivity.this, PurchaseFullModeActivity.class), 1011);	
					}
				});

			}
			else {
				viewHolder.rlCocktailInfo.setVisibility(View.VISIBLE);
				viewHolder.llGetAccess.setVisibility(View.GONE);
				
				// The cocktail is captured for the click handler, which sends a statistics event
				// and opens the detail screen with its id and name.
				final Cocktail cocktail = cocktails.get(position);
				
				
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						StatisticsHelper.sendCocktailEvent(CocktailsActivity.this, String.valueOf(cocktail.id), cocktail.name);
						Intent intent = new Intent();
				        intent.putExtra("ID", cocktail.id);
				        intent.putExtra("name", cocktail.name);
				        intent.setClass(CocktailsActivity.this, CocktailActivity.class);
				        startActivity(intent);
				        
					}
				});
				
				viewHolder.picture.setImageURL(cocktail.picture, 300L);
				viewHolder.name.setText(cocktail.name);
				
				// Proof values 1 to 4 each choose a label, text colour and strength circle.
				switch(cocktail.proof){
				case 1:
					viewHolder.alc.setText(R.string.alc_low);
					viewHolder.alc.setTextColor(Color.parseColor("#4CFFFFFF"));
					viewHolder.circle.setImageResource(R.drawable.strong_circle_low);
					break;
				case 2:
					viewHolder.alc.setText(R.string.alc_medium);
					viewHolder.alc.setTextColor(Color.parseColor("#4C00E9FF"));
					viewHolder.circle.setImageResource(R.drawable.strong_circle_medium);
					break;
				case 3:
					viewHolder.alc.setText(R.string.alc_full);
					viewHolder.alc.setTextColor(Color.parseColor("#4C00E9FF"));
					viewHolder.circle.setImageResource(R.drawable.strong_circle_full);
					break;
				case 4:
					viewHolder.alc.setText(R.string.alc_non);
					viewHolder.alc.setTextColor(Color.parseColor("#4C00E9FF"));
					viewHolder.circle.setImageResource(R.drawable.strong_circle_non);
					break;
				}
				// Glass numbers are 1-based, hence the minus one into GLASSES.
				viewHolder.glass.setImageResource(GLASSES[cocktail.glass - 1]);
				viewHolder.glass.setNormalColor(Color.parseColor("#FF00E9FF"));
			}

			return row;
		}
		private class ViewHolder {

			public WebImageView picture;
			public TextView name;
			public TextView alc;
			public ImageView circle;
			public ColoredImageView glass;
			public RelativeLayout rlCocktailInfo;
			public LinearLayout llGetAccess;
			public TextView tvPromoText;
			
		}

	}

	/**
	 * Renders the bundles list, showing a purchase overlay on every bundle except the type 0
	 * all-cocktails entry while not in full mode.
	 */
	private class BundlesListAdapter extends ListViewAdapter {
		
		public BundlesListAdapter(Context context, ListView listView) {
			super(listView, R.id.picture);
		}
		
		@Override
		public int getCount() {
			return bundles.size();
		}

		@Override
		public CocktailBundle getItem(int position) {
			return bundles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The row click handler is created once per inflated row and reads the holder's id, which
		 * each bind updates, so a recycled row opens the bundle it currently shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			final ViewHolder viewHolder;

			if (row == null) {
				viewHolder = new ViewHolder();
				
				row = inflater.inflate(R.layout.listitem_cocktails_bundles,	null);
				
				viewHolder.picture = (WebImageView)row.findViewById(R.id.picture);
				viewHolder.picture.setHeight(214);
				viewHolder.title = (TextView)row.findViewById(R.id.tv_title);
				viewHolder.title.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				viewHolder.count = (TextView)row.findViewById(R.id.tv_count);
				viewHolder.count.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				viewHolder.llGetAccess = (LinearLayout)row.findViewById(R.id.ll_get_access);
				viewHolder.llGetAccess.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(CocktailsActivity.this, PurchaseFullModeActivity.class), 1011);
					}
				});
				
				TextView tvGetAccess = (TextView)viewHolder.llGetAccess.findViewById(R.id.tv_get_access);
				tvGetAccess.setTypeface(TypefaceManager.typefaceProximaNovaBold);

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The holder comes from the clicked row's tag, set at creation below.
						ViewHolder vh = (ViewHolder)v.getTag();
						CocktailBundle bundle = bundles.get(vh.id);
						// In free mode only the type 0 entry opens; any other bundle leads to the
						// purchase screen.
						if (!CocktailsActivity.this.appSettings.isFullMode() && bundle.type != 0 ) {
							startActivityForResult(new Intent(CocktailsActivity.this, PurchaseFullModeActivity.class), 1011);	
						}
						else{
							switch (bundle.type) {
								
								case CocktailBundle.BUNDLE:
									bundleId = bundle.id;
									switchMode(2);
								break;
								
								case CocktailBundle.ALL_COCKTAILS:
									switchMode(1);
									forceAllCocktails = false;
								break;
							}
						}
					}
				});
				row.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) row.getTag();
			}
			CocktailBundle bundle = bundles.get(position);
			// Stores the position for the row click handler to look up in bundles.
			viewHolder.id = position;
			viewHolder.picture.setImageURL(bundle.picture);
			viewHolder.title.setText(bundle.title);
			viewHolder.count.setText(Integer.toString(bundle.count));
			
			// Same free-mode rule as the click handler, so the overlay marks exactly the rows that
			// lead to purchase.
			if (!CocktailsActivity.this.appSettings.isFullMode() && bundle.type != 0) {
				viewHolder.llGetAccess.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.llGetAccess.setVisibility(View.GONE);
			}
			
			return row;
		}
		
		private class ViewHolder {
			public WebImageView picture;
			public TextView title;
			public TextView count;
			public LinearLayout llGetAccess;
			public int id = -1;
		}
		
	}
	
	// Applies the search text once typing has paused
	private Handler handler = new Handler(
		new Handler.Callback() {
			
			// Runs 2000 ms after the last qualifying keystroke, applying the current search text
			// as a new filter.
			@Override
			public boolean handleMessage(Message msg) {
				CocktailsFilter.reset();
				filter = searchView.getQuery().toString();
				needApplyFilter = true;
				// A search from the bundle list switches to all cocktails and marks it so closing
				// the search returns to the bundle list.
				if (bundleMode == 3) {
					switchMode(1);
					forceAllCocktails = true;
				}
				else
				{
					refresh();
				}
				return false;
			}
		});
	
	/**
	 * Loads the next page when scrolling stops near the end of the list.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// Set during scrolling and acted on only once scrolling goes idle, so a fling triggers at
		// most one request.
		private boolean needLoading = false;
		
		@Override
		public void onScroll(AbsListView v, int position, int visibleCount, int totalCount) {
			if (totalCount > 0) {
				if (!loading) {
					// True within five rows of the end; with 25 rows and 8 visible, a first
					// visible position of 12 gives 12 + 8 + 5 = 25 and triggers, 10 gives 23 and
					// does not.
					needLoading = position + visibleCount + 5 >= totalCount;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView v, int state) {
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isEmpty) {
					if (needLoading) {
						if (!loading) {
							// Only full mode pages; free mode never shows more than its first
							// page.
							if (appSettings.isFullMode()) {
								loading = true;
								loadingTask = (GetCocktailsTask) new GetCocktailsTask().execute();
							}
						}
					}
				}
			}
		}
	};

	public CocktailsActivity() {
		super(R.layout.activity_cocktails, false);
	}
	
	@Override
	protected void onClickLogo() {
		listView.smoothScrollToPosition(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The mode and bundle id come from the launching intent before super.onCreate runs.
		bundleMode = getIntent().getIntExtra("bundleMode", 0);
		if (bundleMode == 2) {
			bundleId = getIntent().getIntExtra("bundleId", -1);
		}
		super.onCreate(savedInstanceState);

		ImageButton btnFilter = new ImageButton(this);
		btnFilter.setBackgroundResource(R.drawable.button_filter);
		// Free mode sends the user to purchase; full mode toggles the search panel and opens the
		// search field when showing it.
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if (!appSettings.isFullMode()){
					startActivityForResult(new Intent(CocktailsActivity.this, PurchaseFullModeActivity.class), 1011);
				}
				else{
					if (llSearch.getVisibility() != View.VISIBLE) {
						llSearch.setVisibility(View.VISIBLE);
						searchView.setIconified(false);
					}
					else {
						llSearch.setVisibility(View.GONE);
					}
				}
			}
		});
		RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsBack.addRule(RelativeLayout.CENTER_VERTICAL);
	    paramsBack.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    btnFilter.setLayoutParams(paramsBack);
		RelativeLayout rlNavigationTop = (RelativeLayout) findViewById(R.id.rl_navigation);
		rlNavigationTop.addView(btnFilter);

		llSearch = (LinearLayout) findViewById(R.id.ll_search);

		rlListView = (RelativeLayout) findViewById(R.id.rl_listView);
		llNothing = (LinearLayout) findViewById(R.id.ll_nothing);
		TextView tvNothing = (TextView)findViewById(R.id.tv_nothing_text);
		tvNothing.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		Button btnResetFilter = (Button)llNothing.findViewById(R.id.btn_reset_filter);
		btnResetFilter.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		// Clears all filters and search text, then reloads the unfiltered list from offset 0.
		btnResetFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CocktailsFilter.reset();
				filter = null;
				searchView.setQuery("", false);
				searchView.clearFocus();
				needApplyFilter = false;
				refresh();
			}	
		});
		
		TextView tvRecommendCocktail = (TextView)findViewById(R.id.tv_recommend_cocktail);
		tvRecommendCocktail.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvRecommendCocktail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CocktailsActivity.this, AddCocktailActivity.class));
			}	
		});
		// Underlines the whole existing label text.
		SpannableString content = new SpannableString(tvRecommendCocktail.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tvRecommendCocktail.setText(content);

		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke cancels the pending search, so only a pause of 2000 ms applies
				// it.
				handler.removeMessages(0);
				// Texts shorter than two characters never start a search by typing, though they
				// can still be submitted.
				if (newText.length() >= 2) {
					handler.sendEmptyMessageDelayed(0, 2000);
				}

				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting applies the text at once and drops any pending delayed search so it
				// is not applied twice.
				handler.removeMessages(0);
				CocktailsFilter.reset();
				searchView.clearFocus();
				filter = query;
				needApplyFilter = true;
				if (bundleMode == 3) {
					switchMode(1);
					forceAllCocktails = true;
				}
				else
				{
					refresh();
				}

				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Only an active search needs undoing; closing an unused search just hides the
				// panel.
				if (filter != null) {
					CocktailsFilter.reset();
					filter = null;
					needApplyFilter = false;
					// A search started from the bundle list returns there; otherwise the current
					// list reloads without the text.
					if (forceAllCocktails) {
						switchMode(3);
					}
					else {
						refresh();
					}
				}
				llSearch.setVisibility(View.GONE);
				return false;
			}
		});
		
		listView = (ListView)findViewById(R.id.listView);
		
		// Both adapters share one ListView; switchMode decides which one is attached.
		cocktailsAdapter = new CocktailsListAdapter(getApplicationContext(), listView);
		bundlesAdapter = new BundlesListAdapter(getApplicationContext(), listView);
		
		btnFilters = (Button)findViewById(R.id.btn_filters);
		// Hidden until switchMode knows the mode and whether the app is in full mode.
		btnFilters.setVisibility(View.INVISIBLE);
		btnFilters.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetCocktailsInfoTask().execute();
			}
		});

		// Starts from a cleared filter state before the first load for the intent's mode.
		CocktailsFilter.reset();
		switchMode(bundleMode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_drinks, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (ControlApplication.isFirstCocktails()) {
			StatisticsHelper.sendCocktailsEvent(this);
			ControlApplication.resetFirstCocktails();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case APPLY_FILTER:
					// The filter screen keeps its choices in CocktailsFilter, so the
					// intent-derived lists are dropped and the search text cleared before
					// reloading.
					tastes = null;
					proof = null;
					styles = null;
					glasses = null;
					ingr = null;
					sort = CocktailsFilter.sort;
					filter = null;
					// Ensures mode 2 uses the filtered query instead of the plain bundle query.
					needApplyFilter = true;
					refresh();
					break;
				// After a purchase the adapters redraw so rows reflect full mode, such as removing
				// the promo row or bundle overlays.
				case 1011:
					switch(bundleMode) {
						case 3:
							bundlesAdapter.notifyDataSetChanged();
							break;
						default:
							cocktailsAdapter.notifyDataSetChanged();
							btnFilters.setVisibility(View.VISIBLE);
							break;
					}
					break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops an in-flight page load and clears its flags so a new load can start immediately.
	 */
	private void cancelLoadingTask() {
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loading = false;
			isEmpty = false;
		}
	}
	
	/**
	 * Starting from an empty list makes the adapter count 0, so the new task requests the first
	 * page at offset 0.
	 */
	private void refresh() {
		cancelLoadingTask();

		rlListView.setVisibility(View.VISIBLE);
		llNothing.setVisibility(View.GONE);
		cocktails.clear();
		cocktailsAdapter.notifyDataSetChanged();
		
		loading = true;
		isEmpty = false;
		loadingTask = (GetCocktailsTask) new GetCocktailsTask().execute();
	}
	
	/**
	 * Every call reconfigures the screen for the given mode and starts a fresh load.
	 */
	private void switchMode(int mode) {
		bundleMode = mode;
		switch (mode) {
			case 0:
			case 1:
			case 2:
				listView.setAdapter(cocktailsAdapter);
				listView.setOnScrollListener(scrollListener);
				cocktailsAdapter.notifyDataSetChanged();
				// Cocktail modes reload the filters given by the launching intent, discarding any
				// set since.
				tastes = getIntent().getIntegerArrayListExtra("tastes");
				proof = getIntent().getIntegerArrayListExtra("proof");
				styles = getIntent().getIntegerArrayListExtra("styles");
				glasses = getIntent().getIntegerArrayListExtra("glasses");
				ingr = getIntent().getIntegerArrayListExtra("ingr");
				sort = getIntent().getIntExtra("sort", 1);
				refresh();
				// The menu button shows only in mode 0; modes 1 and 2 show back instead, which
				// returns to the bundle list.
				btnMenu.setVisibility(bundleMode == 0 ? View.VISIBLE : View.INVISIBLE);
				btnBack.setVisibility(bundleMode == 0 ? View.INVISIBLE : View.VISIBLE);
				btnFilters.setVisibility(!appSettings.isFullMode() ? View.INVISIBLE : View.VISIBLE);
				break;
			case 3:
				listView.setAdapter(bundlesAdapter);
				// Removing the scroll listener stops cocktail paging from firing while bundles are
				// shown.
				listView.setOnScrollListener(null);
				bundlesAdapter.notifyDataSetChanged();
				new GetBundlesTask().execute();
				btnMenu.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.INVISIBLE);
				btnFilters.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// An open menu closes first without leaving the screen.
		if (isMenuShowed()) {
			hideMenu();
		}
		else {
			// Inside a bundle or the all-cocktails list, back clears the search and returns to the
			// bundle list instead of closing the activity.
			if (bundleMode == 1 || bundleMode == 2) {
				CocktailsFilter.reset();
				filter = null;
				searchView.setQuery("", false);
				searchView.clearFocus();
				llSearch.setVisibility(View.GONE);
				needApplyFilter = false;
				switchMode(3);
				return;
			}
			super.onBackPressed();
		}
	}

}
