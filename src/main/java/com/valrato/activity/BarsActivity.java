package com.valrato.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.BarsQuery;
import com.valrato.types.Bar4List;
import com.valrato.utils.location.IGPSLocationPostProcess;
import com.valrato.utils.location.MyLocationService;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's start and its bars screen. The start waits for a connection, shows the guide and the
 * choice of a city to a device without a city, then lists the city's bars page by page.
 */
public class BarsActivity extends BasicActivity implements IGPSLocationPostProcess {

	private static final int GUIDE = 1;
	private static final int CHOOSE_CITY = 2;

	private static final int[] STATUSES = { R.string.closed_today, R.string.opened_tonight, R.string.opened_today };

	private ListView listView;
	private BarsListAdapter barsAdapter;
	private ArrayList<Bar4List> bars = new ArrayList<Bar4List>();
	private boolean loading = false, isEmpty = false;
	private LoadBarsTask loadingTask;
	private Location location;

	public BarsActivity() {
		super(R.layout.activity_bars, false);
	}

	@Override
	protected void onClickLogo() {
		listView.smoothScrollToPosition(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.lv_bars);
		barsAdapter = new BarsListAdapter(listView);
		listView.setAdapter(barsAdapter);
		listView.setOnScrollListener(scrollListener);
		MyLocationService.getInstance(this).checkLocation(this, this);

		if (checkInternetConnection())
			start();
		// A password-recovery link opens SetNewPasswordActivity over the start.
		Uri link = getIntent().getData();
		if (link != null)
			startActivity(new Intent(this, SetNewPasswordActivity.class).putExtra("hash", link.getQueryParameter("hash")).putExtra("userHash", link.getQueryParameter("userHash")));
	}

	@Override
	public void onGPSLocationLoad(Location location) {
		this.location = location;
	}

	/**
	 * A device without a city is on its first run: it sees the guide and then chooses a city.
	 */
	private void start() {
		if (appSettings.getCityId() == -1)
			startActivityForResult(new Intent(this, GuideActivity.class), GUIDE);
		else
			refresh();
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
			startActivityForResult(new Intent(this, CitiesActivity.class), CHOOSE_CITY);
			break;
		case CHOOSE_CITY:
			if (resultCode == RESULT_OK)
				refresh();
			else
				finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The list is cleared before the new task starts, because the task reads the row count as its
	 * offset.
	 */
	private void refresh() {
		if (loadingTask != null)
			loadingTask.cancel(true);
		bars.clear();
		barsAdapter.notifyDataSetChanged();
		loading = true;
		isEmpty = false;
		loadingTask = new LoadBarsTask();
		loadingTask.execute();
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		private boolean needLoading = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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

		private static final int LIMIT = 10;

		@Override
		protected BarsQuery doInBackground(Void... params) {
			BarsQuery query = new BarsQuery(appSettings, appSettings.getCityId(), null, 0, location, bars.size(), LIMIT, null);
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
			}
			loading = false;
			super.onPostExecute(query);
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
						intent.putExtra("ID", Integer.toString(((ViewHolder) v.getTag()).id));
						startActivity(intent);
					}
				});
				row.setTag(holder);
			} else
				holder = (ViewHolder) row.getTag();

			Bar4List item = bars.get(position);
			holder.id = item.id;
			holder.picture.setImageURL(item.picture);
			holder.title.setText(item.title);
			holder.opened.setText(STATUSES[item.status.ordinal()]);

			// The server gives metres.
			String distC = getString(R.string.dist_c);
			double km = item.dist / 1000;
			holder.distance.setText(String.format(Locale.US, "%.2f %s", distC.equals("mi") ? CommonHelper.Km2Ml(km) : km, distC));
			holder.distance.setVisibility(item.dist > 0 ? View.VISIBLE : View.INVISIBLE);

			holder.rlFollow.setVisibility(item.follow_count > 0 ? View.VISIBLE : View.GONE);
			holder.follow.setText(Integer.toString(item.follow_count));
			return row;
		}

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
