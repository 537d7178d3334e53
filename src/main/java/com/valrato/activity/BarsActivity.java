/*
 * The flow starts in onCreate. A favourites screen loads from the DataBase offline, or from the
 * server after a login. Otherwise, once a connection exists, start runs the guide and city choice,
 * or goes straight to loadCity. loadCity loads the categories and shows the entries list. Tapping
 * an entry swaps the ListView's adapter to the bars list, whose pages LoadBarsTask fetches.
 * Scrolling near the end asks for more through the shared loading and isEmpty flags.
 * onActivityResult sends each returning screen to the next step by request code.
 */
package com.valrato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.db.DataBase;
import com.valrato.helpers.CategoriesManager;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.BarsBundlesQuery;
import com.valrato.query.BarsQuery;
import com.valrato.query.CategoriesQuery;
import com.valrato.query.GetFavoriteBarsQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Bar;
import com.valrato.types.Bar4List;
import com.valrato.types.BarBundle;
import com.valrato.types.BarsBundlesQueryData;
import com.valrato.utils.location.IGPSLocationPostProcess;
import com.valrato.utils.location.MyLocationService;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's start and its bars screen. The start waits for a connection, shows the guide and the
 * choice of a city to a device without a city, then the city's entries (all bars, events, deals
 * and the bundles). A list of bars is loaded page by page, filtered by the checked categories and
 * a name, in one of the two sort orders. With "favorites" it lists the user's favourite bars: from
 * the server, kept in the local DataBase, or offline from the DataBase alone.
 */
public class BarsActivity extends BasicActivity implements IGPSLocationPostProcess {

	/**
	 * Request codes of the screens opened from here; they differ from BasicActivity's
	 * NO_CONNECTION (101), which is handled in the same switch.
	 */
	private static final int GUIDE = 1;
	private static final int CHOOSE_CITY = 2;
	private static final int CHANGE_CITY = 3;
	private static final int CATEGORIES = 4;
	private static final int LOGIN_FOR_FAVORITES = 5;

	/**
	 * bundleId of the list of all the city's bars.
	 */
	private static final int ALL = -1;

	/**
	 * Indexed by item.status.ordinal(), so this order must follow the declaration order of the
	 * status enum.
	 */
	private static final int[] STATUSES = { R.string.closed_today, R.string.opened_tonight, R.string.opened_today };

	private ListView listView;
	private BarsListAdapter barsAdapter;
	private BundlesListAdapter bundlesAdapter;
	/**
	 * Rows of the bars list. Its size is the offset of the next page request, so it must only grow
	 * by whole pages or be cleared.
	 */
	private ArrayList<Bar4List> bars = new ArrayList<Bar4List>();
	private ArrayList<BarBundle> bundles = new ArrayList<BarBundle>();
	/**
	 * loading is true while a page request runs and blocks a second one. isEmpty becomes true
	 * after a short page and stops further paging until refresh.
	 */
	private boolean loading = false, isEmpty = false;
	/**
	 * Kept so a running page request can be cancelled when the list changes.
	 */
	private LoadBarsTask loadingTask;
	/**
	 * Null until onGPSLocationLoad delivers a fix; requests made before that send a null location.
	 */
	private Location location;
	private boolean favorites;
	private boolean showBundles;
	/**
	 * Either ALL or the id of a server bundle; LoadBarsTask reads it to choose the query form.
	 */
	private int bundleId = ALL;
	/**
	 * Index into R.array.bars_sortby, passed to BarsQuery as the sort order.
	 */
	private int sort = 0;
	/**
	 * Null means no name filter; set only when a search is submitted.
	 */
	private String filter;
	private TextView tvSort, tvNothing;
	private SearchView searchView;

	public BarsActivity() {
		// false makes this a top-level screen with the menu button and no back button.
		super(R.layout.activity_bars, false);
	}

	@Override
	protected void onClickLogo() {
		listView.smoothScrollToPosition(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favorites = getIntent().getBooleanExtra("favorites", false);

		listView = (ListView) findViewById(R.id.lv_bars);
		// Both adapters serve the same ListView; switching lists means swapping the adapter.
		barsAdapter = new BarsListAdapter(listView);
		bundlesAdapter = new BundlesListAdapter(listView);
		listView.setAdapter(barsAdapter);
		tvNothing = (TextView) findViewById(R.id.tv_nothing_text);
		tvNothing.setTypeface(TypefaceManager.typefaceProximaNovaLight);
		// The location arrives later through onGPSLocationLoad; only the pages requested after
		// that use it.
		MyLocationService.getInstance(this).checkLocation(this, this);

		TextView tvCity = (TextView) findViewById(R.id.tv_city);
		tvCity.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BarsActivity.this, CitiesActivity.class), CHANGE_CITY);
			}
		});

		TextView tvTypes = (TextView) findViewById(R.id.tv_types);
		tvTypes.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvTypes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> names = new ArrayList<String>();
				// Names and checks follow CategoriesManager's index order. CategoriesActivity
				// returns checks in the same order, and the CATEGORIES result writes them back by
				// index.
				boolean[] checks = new boolean[CategoriesManager.getCategoriesCount()];
				for (int i = 0; i < checks.length; i++) {
					names.add(CategoriesManager.getCategory(i).name);
					checks[i] = CategoriesManager.isCategoryChecked(i);
				}
				Intent intent = new Intent(BarsActivity.this, CategoriesActivity.class);
				intent.putExtra("names", names);
				intent.putExtra("checks", checks);
				startActivityForResult(intent, CATEGORIES);
			}
		});

		final String[] sorts = getResources().getStringArray(R.array.bars_sortby);
		tvSort = (TextView) findViewById(R.id.tv_sort);
		tvSort.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvSort.setText(sorts[sort]);
		tvSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(BarsActivity.this).setItems(sorts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in sorts, so it doubles as the sort index; the
						// list reloads straight away.
						sort = which;
						tvSort.setText(sorts[sort]);
						applyFilters();
					}
				}).show();
			}
		});

		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				filter = query;
				applyFilters();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// A cleared search shows the list without the name again.
				if (newText.length() == 0 && filter != null) {
					// Typing alone never reloads; a name applies only on submit. Clearing the
					// field reloads only if a name was applied: after submitting "x", clearing
					// sets filter to null and reloads.
					filter = null;
					applyFilters();
				}
				return true;
			}
		});

		// Favourites hide the search. Offline they come straight from the DataBase. Online without
		// a login, the LOGIN_FOR_FAVORITES result starts the load later.
		if (favorites) {
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			if (AppSettings.offline) {
				DataBase db = new DataBase(this);
				showFavorites(db.getAllBars());
				db.close();
			} else if (checkLogin(LOGIN_FOR_FAVORITES))
				new LoadFavoritesTask().execute();
		} else if (checkInternetConnection())
			start();
		// A password-recovery link opens SetNewPasswordActivity over the start.
		Uri link = getIntent().getData();
		// Runs after either branch, so the password screen opens on top of whatever the start
		// opened. A missing parameter is passed as null.
		if (link != null)
			startActivity(new Intent(this, SetNewPasswordActivity.class).putExtra("hash", link.getQueryParameter("hash")).putExtra("userHash", link.getQueryParameter("userHash")));
	}

	@Override
	public void onGPSLocationLoad(Location location) {
		// Only stored; rows already loaded keep their distances until the next reload.
		this.location = location;
	}

	/**
	 * A device without a city is on its first run: it sees the guide and then chooses a city.
	 */
	private void start() {
		// -1 is the city id of a device that has not chosen a city.
		if (appSettings.getCityId() == -1)
			startActivityForResult(new Intent(this, GuideActivity.class), GUIDE);
		else
			loadCity();
	}

	private void loadCity() {
		// Categories and entries load in parallel; the loading view stays up until both tasks end.
		new LoadCategoriesTask().execute();
		switchToBundles();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case NO_CONNECTION:
			// NoConnectionActivity's offline choice opens the favourites itself and cancels.
			if (resultCode == RESULT_OK)
				start();
			else
				finish();
			break;
		case GUIDE:
			// The guide's result is ignored: whatever it returns, the city choice follows.
			startActivityForResult(new Intent(this, CitiesActivity.class), CHOOSE_CITY);
			break;
		case CHOOSE_CITY:
			// Cancelling the first city choice closes the app, since there is no city to show.
			// Cancelling a change of city at CHANGE_CITY keeps the current one.
			if (resultCode == RESULT_OK)
				loadCity();
			else
				finish();
			break;
		case CHANGE_CITY:
			if (resultCode == RESULT_OK)
				loadCity();
			break;
		case CATEGORIES:
			if (resultCode == RESULT_OK) {
				// Index i here is the same category index used when the screen was opened.
				boolean[] checks = data.getBooleanArrayExtra("checks");
				for (int i = 0; i < checks.length; i++)
					CategoriesManager.setCategoryChecked(i, checks[i]);
				applyFilters();
			}
			break;
		case LOGIN_FOR_FAVORITES:
			if (resultCode == RESULT_OK)
				new LoadFavoritesTask().execute();
			else
				finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back from a list of bars goes to the city's entries.
		if (!isMenuShowed() && !favorites && !showBundles)
			switchToBundles();
		else
			super.onBackPressed();
	}

	/**
	 * The sort, categories and name apply to the list shown; from the entries they show all bars.
	 */
	private void applyFilters() {
		// From the entries, a new sort or filter opens all the city's bars. Inside bundle 7, it
		// reloads bundle 7 with the new settings.
		switchToBars(showBundles ? ALL : bundleId);
	}

	/**
	 * The entries take no name: showing them clears the search.
	 */
	private void switchToBundles() {
		showBundles = true;
		// filter is nulled before the search text is cleared. The text change that setQuery causes
		// then finds filter null and does not call applyFilters, which would switch back to the
		// bars list.
		filter = null;
		searchView.setQuery("", false);
		// Stops a pending page so its rows are not appended after the switch.
		cancelLoadingTask();
		tvNothing.setVisibility(View.GONE);
		// Without this, scrolling the entries would trigger bar paging.
		listView.setOnScrollListener(null);
		listView.setAdapter(bundlesAdapter);
		btnMenu.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.INVISIBLE);
		new LoadBundlesTask().execute();
	}

	private void switchToBars(int bundleId) {
		showBundles = false;
		// Must be set before refresh, because LoadBarsTask reads the field when it runs.
		this.bundleId = bundleId;
		listView.setAdapter(barsAdapter);
		listView.setOnScrollListener(scrollListener);
		btnMenu.setVisibility(View.INVISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		refresh();
	}

	private void cancelLoadingTask() {
		// A cancelled task gets onCancelled instead of onPostExecute, so its page is never
		// appended and the loading view is still released.
		if (loadingTask != null)
			loadingTask.cancel(true);
		// Cleared here because a cancelled task never reaches the reset in onPostExecute.
		loading = false;
	}

	/**
	 * The list is cleared before the new task starts, because the task reads the row count as its
	 * offset.
	 */
	private void refresh() {
		cancelLoadingTask();
		tvNothing.setVisibility(View.GONE);
		// Cleared before execute so the new task's offset, bars.size(), is 0.
		bars.clear();
		barsAdapter.notifyDataSetChanged();
		loading = true;
		// A new query may have more pages, so the end marker from the previous list is dropped.
		isEmpty = false;
		loadingTask = new LoadBarsTask();
		loadingTask.execute();
	}

	private void showFavorites(ArrayList<Bar> favoriteBars) {
		bars.clear();
		for (Bar bar : favoriteBars) {
			Bar4List item = new Bar4List();
			item.id = bar.id;
			item.title = bar.name;
			item.city = bar.cityName;
			// Uses each bar's first picture as the row image.
			item.picture = bar.picList.get(0);
			item.lat = bar.lat;
			item.lon = bar.lng;
			bars.add(item);
		}
		barsAdapter.notifyDataSetChanged();
		// The "nothing" text shows for an empty favourites list.
		tvNothing.setVisibility(bars.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the next page once scrolling stops near the end. For example, with first visible 12, 6
	 * visible and 20 rows, 12+6+5=23 ≥ 20, so a page is requested when the list goes idle.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		private boolean needLoading = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// While a page is loading, needLoading keeps its last value, and an empty list never
			// asks for more.
			if (totalItemCount > 0 && !loading)
				needLoading = firstVisibleItem + visibleItemCount + 5 >= totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && !isEmpty && needLoading && !loading) {
				loading = true;
				loadingTask = new LoadBarsTask();
				loadingTask.execute();
			}
		}
	};

	private class LoadBarsTask extends QueryTask<Void, Void, BarsQuery> {

		/**
		 * Page size; a page shorter than this marks the end of the list.
		 */
		private static final int LIMIT = 10;

		@Override
		protected BarsQuery doInBackground(Void... params) {
			BarsQuery query;
			// ALL queries the whole city, while a bundle id queries that bundle. After two full
			// pages the offset is 20.
			if (bundleId == ALL)
				query = new BarsQuery(appSettings, appSettings.getCityId(), null, sort, location, bars.size(), LIMIT, filter);
			else
				query = new BarsQuery(appSettings, bundleId, sort, location, bars.size(), LIMIT, filter);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(BarsQuery query) {
			if (checkResult(query)) {
				BarsQuery.Data data = query.getData();
				bars.addAll(data.bars);
				barsAdapter.notifyDataSetChanged();
				// A short page is the last one.
				isEmpty = data.bars.size() < LIMIT;
				tvNothing.setVisibility(bars.isEmpty() ? View.VISIBLE : View.GONE);
			}
			// Reset even when checkResult fails, so a later scroll can retry the same offset.
			loading = false;
			super.onPostExecute(query);
		}
	}

	private class LoadCategoriesTask extends QueryTask<Void, Void, CategoriesQuery> {

		@Override
		protected CategoriesQuery doInBackground(Void... params) {
			// Categories of the current city, so a change of city reloads them through loadCity.
			CategoriesQuery query = new CategoriesQuery(appSettings, appSettings.getCityId());
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CategoriesQuery query) {
			// On failure the previous categories stay in place.
			if (checkResult(query))
				CategoriesManager.setCategories(query.getData().categories);
			super.onPostExecute(query);
		}
	}

	private class LoadBundlesTask extends QueryTask<Void, Void, BarsBundlesQuery> {

		@Override
		protected BarsBundlesQuery doInBackground(Void... params) {
			BarsBundlesQuery query = new BarsBundlesQuery(appSettings);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(BarsBundlesQuery query) {
			if (checkResult(query)) {
				BarsBundlesQueryData data = query.getData();
				// Rebuilt from scratch so that reloading does not duplicate entries. The three
				// fixed entries come first, then the server's bundles.
				bundles.clear();
				bundles.add(entry(BarBundle.ALL_BARS, R.string.bundles_all_bars, data.all_bars_picture, data.all_bars_count));
				bundles.add(entry(BarBundle.EVENTS, R.string.bundles_events, data.events_picture, data.events_count));
				bundles.add(entry(BarBundle.DEALS, R.string.bundles_deals, data.deals_picture, data.deals_count));
				bundles.addAll(data.bundles);
				bundlesAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(query);
		}

		/**
		 * Builds one fixed entry from its type, a string resource for the title, and its picture
		 * and count.
		 */
		private BarBundle entry(int type, int title, String picture, int count) {
			BarBundle bundle = new BarBundle();
			bundle.type = type;
			bundle.title = getString(title);
			bundle.picture = picture;
			bundle.count = count;
			return bundle;
		}
	}

	/**
	 * The user's favourite bars from the server; the local DataBase is made to hold the same ones.
	 */
	private class LoadFavoritesTask extends QueryTask<Void, Void, GetFavoriteBarsQuery> {

		@Override
		protected GetFavoriteBarsQuery doInBackground(Void... params) {
			GetFavoriteBarsQuery query = new GetFavoriteBarsQuery(appSettings);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(GetFavoriteBarsQuery query) {
			if (checkResult(query)) {
				GetFavoriteBarsQuery.Data data = query.getData();
				DataBase db = new DataBase(BarsActivity.this);
				// The table is cleared first, so the local copy matches the server list exactly.
				// The offline branch of onCreate reads this copy.
				db.clear();
				for (Bar bar : data.bars)
					db.addBar(bar);
				db.close();
				showFavorites(data.bars);
			}
			super.onPostExecute(query);
		}
	}

	private class BundlesListAdapter extends ListViewAdapter {

		public BundlesListAdapter(ListView listView) {
			super(listView, R.id.picture);
		}

		@Override
		public int getCount() {
			return bundles.size();
		}

		@Override
		public BarBundle getItem(int position) {
			return bundles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				row = inflater.inflate(R.layout.listitem_bars_bundles, null);
				((WebImageView) row.findViewById(R.id.picture)).setHeight(120);
				((TextView) row.findViewById(R.id.tv_title)).setTypeface(TypefaceManager.typefaceProximaNovaBold);
				((TextView) row.findViewById(R.id.tv_count)).setTypeface(TypefaceManager.typefaceProximaNovaBold);
				// The listener is set once per inflated row and reads the bundle from the tag,
				// which every bind refreshes. A recycled row therefore acts on the entry it
				// currently shows.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BarBundle bundle = (BarBundle) v.getTag();
						// The three fixed types are handled by type; any other entry is a server
						// bundle opened by its id.
						switch (bundle.type) {
						case BarBundle.ALL_BARS:
							switchToBars(ALL);
							break;
						case BarBundle.EVENTS:
							// The events and deals screens get the current city id as "city".
							startActivity(new Intent(BarsActivity.this, EventsActivity.class).putExtra("city", appSettings.getCityId()));
							break;
						case BarBundle.DEALS:
							startActivity(new Intent(BarsActivity.this, DealsActivity.class).putExtra("city", appSettings.getCityId()));
							break;
						default:
							switchToBars(bundle.id);
							break;
						}
					}
				});
			}
			BarBundle bundle = bundles.get(position);
			row.setTag(bundle);
			((WebImageView) row.findViewById(R.id.picture)).setImageURL(bundle.picture);
			((TextView) row.findViewById(R.id.tv_title)).setText(bundle.title);
			((TextView) row.findViewById(R.id.tv_count)).setText(Integer.toString(bundle.count));
			return row;
		}
	}

	private class BarsListAdapter extends ListViewAdapter {

		public BarsListAdapter(ListView listView) {
			super(listView, R.id.picture);
		}

		@Override
		public int getCount() {
			return bars.size();
		}

		@Override
		public Bar4List getItem(int position) {
			return bars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag, and recycled rows
			// reuse them.
			if (row == null) {
				row = inflater.inflate(R.layout.listitem_bars, null);
				holder = new ViewHolder();
				holder.picture = (WebImageView) row.findViewById(R.id.picture);
				holder.picture.setHeight(120);
				holder.title = (TextView) row.findViewById(R.id.title);
				holder.title.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.opened = (TextView) row.findViewById(R.id.tv_opened);
				holder.opened.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.distance = (TextView) row.findViewById(R.id.tv_distance);
				holder.distance.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.rlFollow = (RelativeLayout) row.findViewById(R.id.rl_follow_count);
				holder.follow = (TextView) holder.rlFollow.findViewById(R.id.tv_follow_count);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BarsActivity.this, BarActivity.class);
						// BarActivity receives the bar id as a string under "ID".
						intent.putExtra("ID", Integer.toString(((ViewHolder) v.getTag()).id));
						startActivity(intent);
					}
				});
				row.setTag(holder);
			} else
				holder = (ViewHolder) row.getTag();

			Bar4List item = bars.get(position);
			// The id is set on every bind so a recycled row opens the bar it currently shows.
			holder.id = item.id;
			holder.picture.setImageURL(item.picture);
			holder.title.setText(item.title);
			// A favourite's hours are not known here: its city shows instead.
			if (favorites)
				holder.opened.setText(item.city);
			else
				holder.opened.setText(STATUSES[item.status.ordinal()]);

			// The server gives metres.
			String distC = getString(R.string.dist_c);
			double km = item.dist / 1000;
			// Locale.US keeps the decimal point a dot. When R.string.dist_c is "mi", the km value
			// goes through CommonHelper.Km2Ml, and it is printed with two decimals and the unit.
			holder.distance.setText(String.format(Locale.US, "%.2f %s", distC.equals("mi") ? CommonHelper.Km2Ml(km) : km, distC));
			// A distance of 0 or less hides the label but keeps its space.
			holder.distance.setVisibility(item.dist > 0 ? View.VISIBLE : View.INVISIBLE);

			// The follower badge is hidden when the count is 0.
			holder.rlFollow.setVisibility(item.follow_count > 0 ? View.VISIBLE : View.GONE);
			holder.follow.setText(Integer.toString(item.follow_count));
			return row;
		}

		/**
		 * Holds a row's views and the id of the bar it currently shows.
		 */
		private class ViewHolder {
			public int id;
			public WebImageView picture;
			public TextView title;
			public TextView opened;
			public TextView distance;
			public RelativeLayout rlFollow;
			public TextView follow;
		}
	}
}
