/*
 * Shows one of four paged lists (places, events, deals and recent bars) in a single ListView,
 * switched by four tab buttons. setMode clears the chosen list, swaps in its adapter and starts
 * that list's load task. Each task asks its query for the next page, using the current list size
 * as the offset and a limit of 25, then appends the page through the adapter on the UI thread. A
 * scroll listener requests further pages near the end of the list until a short page sets isEmpty.
 * The fields loading, isEmpty, mode and loadingTask are shared by the tabs, the scroll listener
 * and every task, and each non-empty page also refreshes the new events and deals badges.
 */
package com.valrato.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.MyDealsQuery;
import com.valrato.query.MyEventsQuery;
import com.valrato.query.MyPlacesQuery;
import com.valrato.query.RecentBarsQuery;
import com.valrato.types.Bar4List;
import com.valrato.types.Deal4List;
import com.valrato.types.Event4List;
import com.valrato.types.MyBar;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;

/**
 * Owns the four backing lists; the inner adapters and tasks read and write these outer fields
 * rather than their own copies, so a list, its adapter and its task must stay paired in setMode
 * and in the scroll listener.
 */
public class MyPlacesActivity extends BasicActivity {

	/**
	 * Mode values double as the integer read from the "mode" intent extra in onCreate; each one
	 * selects an adapter, a backing list and a load task.
	 */
	private static final int MODE_MY_BARS = 0;
	private static final int MODE_MY_EVENTS = 1;
	private static final int MODE_MY_DEALS = 2;
	private static final int MODE_RECENT_BARS  = 3;

	private ListView listView;
	private ImageButton btnBars;
	private ImageButton btnDeals;
	private ImageButton btnEvents;
	private ImageButton btnRecent;
	private RelativeLayout rlEventsCount;
	private RelativeLayout rlDealsCount;
	private TextView tvEventsCount;
	private TextView tvDealsCount;
	private TextView tvNothing;

	// places
	private PlacesListAdapter adapterPlaces;
	/**
	 * Backing list for PlacesListAdapter; its size is also the paging offset passed to
	 * MyPlacesQuery, so it must be emptied before a fresh first page is requested.
	 */
	private ArrayList<MyBar> myPlaces = new ArrayList<MyBar>();

	// events
	private EventsListAdapter adapterEvents;
	/**
	 * Backing list for EventsListAdapter and the paging offset of LoadEventsTask.
	 */
	private ArrayList<Event4List> myEvents = new ArrayList<Event4List>();

	// deals
	private DealsListAdapter adapterDeals;
	/**
	 * Backing list for DealsListAdapter and the paging offset of LoadDealsTask.
	 */
	private ArrayList<Deal4List> myDeals = new ArrayList<Deal4List>();

	// recent bars
	private RecentListAdapter adapterRecent;
	/**
	 * Backing list for RecentListAdapter and the paging offset of LoadRecentTask.
	 */
	private ArrayList<Bar4List> recentBars = new ArrayList<Bar4List>();

	/**
	 * Set to true when the scroll listener starts a page, so later idle events do not start a
	 * second task; every task's onPostExecute resets it to false.
	 */
	private boolean loading = false;
	/**
	 * Set when the last page held fewer than LIMIT items, which stops scroll paging; for example a
	 * page of 10 with LIMIT 25 sets it.
	 */
	private boolean isEmpty = false;

	/**
	 * Starts at -1, which matches no mode, so the first setMode call from onCreate always passes
	 * the equality check and loads.
	 */
	private int mode = -1;
	/**
	 * The task whose page will be appended next; assigned when a task starts and set back to null
	 * in each onPostExecute, which is what cancelLoadingTask tests.
	 */
	private AsyncTask loadingTask;

	public MyPlacesActivity() {
		super(R.layout.activity_my_places, false);
	}

	protected void onClickLogo(){
		listView.smoothScrollToPosition(0);
	}

	/**
	 * Clears the paging flags only when a tracked task exists: the one of the tab, or of scroll
	 * paging, still running.
	 */
	private void cancelLoadingTask(){
		if (loadingTask != null){
			loadingTask.cancel(true);
			loading = false;
			isEmpty = false;
		}
	}

	/**
	 * Selecting the mode that is already active does nothing, so tapping the current tab neither
	 * reloads nor clears. On a real switch the pending task is cancelled before the list is
	 * cleared; a cancelled AsyncTask does not run onPostExecute, so a page meant for the previous
	 * tab is not appended. A mode outside 0 to 3 selects no button, sets no adapter and starts no
	 * task, leaving the list hidden.
	 */
	private void setMode(int mode){
		if (this.mode != mode){
			this.mode = mode;
			// Hides the empty-list message left by the previous tab; the new task shows it again
			// if its list is still empty when it finishes.
			tvNothing.setVisibility(View.INVISIBLE);
			btnBars.setSelected(mode == MODE_MY_BARS);
			btnEvents.setSelected(mode == MODE_MY_EVENTS);
			btnDeals.setSelected(mode == MODE_MY_DEALS);
			btnRecent.setSelected(mode == MODE_RECENT_BARS);
			cancelLoadingTask();
			switch (mode){
				case MODE_MY_BARS:
					// Clearing first makes getCount return 0, so the new task requests the first
					// page at offset 0.
					myPlaces.clear();
					listView.setAdapter(adapterPlaces);
					loadingTask = new LoadPlacesTask().execute();
					break;
				case MODE_MY_EVENTS:
					myEvents.clear();
					listView.setAdapter(adapterEvents);
					loadingTask = new LoadEventsTask().execute();
					break;
				case MODE_MY_DEALS:
					myDeals.clear();
					listView.setAdapter(adapterDeals);
					loadingTask = new LoadDealsTask().execute();
					break;
				case MODE_RECENT_BARS:
					recentBars.clear();
					listView.setAdapter(adapterRecent);
					loadingTask = new LoadRecentTask().execute();
			}
			// The list stays hidden until a successful onPostExecute makes it visible.
			listView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView = (ListView)findViewById(R.id.listView);
		adapterPlaces = new PlacesListAdapter(this, listView);
		adapterEvents = new EventsListAdapter(this, listView);
		adapterDeals = new DealsListAdapter(this, listView);
		adapterRecent = new RecentListAdapter(this, listView);

		// Paging works in two steps: onScroll records whether the end is near, and
		// onScrollStateChanged starts the load only once scrolling comes to rest, so one fling
		// starts at most one request.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Updated only while no load is running, so during a load it keeps its last value.
			private boolean needLoading = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isEmpty stops paging after a short page and loading blocks a second request; the
				// switch reads the activity's current mode so the page goes to the list now on
				// screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isEmpty && needLoading && !loading) {
						loading = true;
						switch (MyPlacesActivity.this.mode){
							case MODE_MY_BARS:
								loadingTask = new LoadPlacesTask().execute();
								break;
							case MODE_MY_EVENTS:
								loadingTask = new LoadEventsTask().execute();
								break;
							case MODE_MY_DEALS:
								loadingTask = new LoadDealsTask().execute();
								break;
							case MODE_RECENT_BARS:
								loadingTask = new LoadRecentTask().execute();
								break;
						}
					}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// An empty list, as right after setMode clears it, never sets the flag; its first
				// page comes from setMode itself.
				if (totalItemCount > 0 && !loading)
					needLoading = ((firstVisibleItem + visibleItemCount + 5) >= totalItemCount);
			}
		});

		btnBars = (ImageButton)findViewById(R.id.btn_bars);
		btnBars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(MODE_MY_BARS);
			}
		});

		btnEvents = (ImageButton)findViewById(R.id.btn_events);
		btnEvents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(MODE_MY_EVENTS);
			}
		});

		btnDeals = (ImageButton)findViewById(R.id.btn_deals);
		btnDeals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(MODE_MY_DEALS);
			}
		});

		btnRecent = (ImageButton)findViewById(R.id.btn_recent);
		btnRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(MODE_RECENT_BARS);
			}
		});

		rlEventsCount = (RelativeLayout)findViewById(R.id.rl_events_count);
		// The badge stays hidden until a task reports a positive count through
		// updateEventsAndDealsCounts.
		rlEventsCount.setVisibility(View.INVISIBLE);
		tvEventsCount = (TextView)rlEventsCount.findViewById(R.id.tv_events_count);
		tvEventsCount.setTypeface(TypefaceManager.typefaceProximaNovaBold);

		rlDealsCount = (RelativeLayout)findViewById(R.id.rl_deals_count);
		rlDealsCount.setVisibility(View.INVISIBLE);
		tvDealsCount = (TextView)rlDealsCount.findViewById(R.id.tv_deals_count);
		tvDealsCount.setTypeface(TypefaceManager.typefaceProximaNovaBold);

		tvNothing = (TextView)findViewById(R.id.tv_nothing_text);
		tvNothing.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

		// Opens the tab named by the intent's "mode" extra, or the places tab when the extra is
		// absent.
		setMode(getIntent().getIntExtra("mode", MODE_MY_BARS));
	}

	/**
	 * Each badge is shown with its number only for a positive count; zero or a negative count
	 * hides it. The sum of both counts is stored in appSettings, so 3 events and 2 deals store 5.
	 */
	private void updateEventsAndDealsCounts(int eventsCount, int dealsCount){
		if (eventsCount > 0){
			rlEventsCount.setVisibility(View.VISIBLE);
			tvEventsCount.setText(Integer.toString(eventsCount));
		}else rlEventsCount.setVisibility(View.INVISIBLE);

		if (dealsCount > 0){
			rlDealsCount.setVisibility(View.VISIBLE);
			tvDealsCount.setText(Integer.toString(dealsCount));
		}else rlDealsCount.setVisibility(View.INVISIBLE);

		appSettings.setNewPromoteActivities(eventsCount + dealsCount);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_drinks, menu);
		return true;
	}

	/**
	 * Binds MyBar rows; the ViewHolder kept in each row's tag holds the looked-up views and the
	 * bound id, so recycled rows skip findViewById.
	 */
	private class PlacesListAdapter extends ListViewAdapter {

		private LayoutInflater layoutInflater;

		private class ViewHolder {
			public int id = -1;
			public WebImageView picture;
			public TextView tvBar;
			public TextView tvCity;
			public RelativeLayout rlEvents;
			public RelativeLayout rlEventsCount;
			public TextView tvEventsCount;
			public RelativeLayout rlDeals;
			public RelativeLayout rlDealsCount;
			public TextView tvDealsCount;
		}

		public PlacesListAdapter(Context context, ListView listView) {
			super(listView, R.id.picture);
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Appends a fetched page to the end of myPlaces and redraws, so pages pile up in request
		 * order.
		 */
		public void addData(MyPlacesQuery.Data data){
			myPlaces.addAll(data.bars);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myPlaces.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end yields null instead of an exception.
			return position < myPlaces.size() ? myPlaces.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A new row is inflated and wired once. Its click listener reads the holder from the
			// tag at click time, so after recycling it opens whichever bar was bound last.
			if (v == null) {
				v = layoutInflater.inflate(R.layout.listitem_my_places, null);
				holder = new ViewHolder();
				holder.picture = (WebImageView)v.findViewById(R.id.picture);
				holder.picture.setHeight(230);
				holder.tvBar = (TextView)v.findViewById(R.id.tv_bar);
				holder.tvBar.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.tvCity = (TextView)v.findViewById(R.id.tv_city);
				holder.tvCity.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.rlEvents = (RelativeLayout)v.findViewById(R.id.rl_events);
				holder.rlEventsCount = (RelativeLayout)holder.rlEvents.findViewById(R.id.rl_events_count);
				holder.tvEventsCount = (TextView)holder.rlEvents.findViewById(R.id.tv_events_count);
				holder.tvEventsCount.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.rlDeals = (RelativeLayout)v.findViewById(R.id.rl_deals);
				holder.rlDealsCount = (RelativeLayout)holder.rlDeals.findViewById(R.id.rl_deals_count);
				holder.tvDealsCount = (TextView)holder.rlDeals.findViewById(R.id.tv_deals_count);
				holder.tvDealsCount.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						Intent intent = new Intent();
						// BarActivity receives the id as a String under "ID", whereas the event
						// and deal rows pass an int.
						intent.putExtra("ID", Integer.toString(holder.id));
						intent.setClass(MyPlacesActivity.this, BarActivity.class);
						startActivity(intent);
					}
				});
				v.setTag(holder);
			} else holder = (ViewHolder) v.getTag();
			MyBar item = myPlaces.get(position);
			// Every bind overwrites the holder id, replacing the default -1.
			holder.id = item.id;
			holder.picture.setImageURL(item.picture, 300);
			holder.tvBar.setText(item.title);
			holder.tvCity.setText(item.city);
			// A bar without events drops the whole events block with GONE so it takes no space;
			// with events but no new ones only the counter is hidden, keeping the block in place.
			if (item.has_events){
				holder.rlEvents.setVisibility(View.VISIBLE);
				if (item.new_events_count > 0){
					holder.rlEventsCount.setVisibility(View.VISIBLE);
					holder.tvEventsCount.setText(Integer.toString(item.new_events_count));
				} else holder.rlEventsCount.setVisibility(View.INVISIBLE);
			} else holder.rlEvents.setVisibility(View.GONE);
			if (item.has_deals) {
				holder.rlDeals.setVisibility(View.VISIBLE);
				if (item.new_deals_count > 0){
					holder.rlDealsCount.setVisibility(View.VISIBLE);
					holder.tvDealsCount.setText(Integer.toString(item.new_deals_count));
				} else holder.rlDealsCount.setVisibility(View.INVISIBLE);
			} else holder.rlDeals.setVisibility(View.GONE);
			return v;
		}
	}

	/**
	 * Binds Event4List rows with the same holder, tag and click pattern as the places adapter.
	 */
	private class EventsListAdapter extends ListViewAdapter {

		private LayoutInflater layoutInflater;

		private class ViewHolder {
			public int id = -1;

			public WebImageView picture;
			public LinearLayout llEventMusic;
			public TextView tvEventMusic;
			public LinearLayout llEventShow;
			public TextView tvEventShow;
			public LinearLayout llEventParty;
			public TextView tvEventParty;
			public TextView tvTitle;
			public TextView tvTime;
			public TextView tvBar;
			public TextView tvNew;

		}

		public EventsListAdapter(Context context, ListView listView) {
			super(listView, R.id.picture);
			layoutInflater = LayoutInflater.from(context);
		}

		public void addData(MyEventsQuery.Data data){
			myEvents.addAll(data.events);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return position < myEvents.size() ? myEvents.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				v = layoutInflater.inflate(R.layout.listitem_events, null);
				holder = new ViewHolder();
				holder.picture = (WebImageView)v.findViewById(R.id.picture);
				holder.picture.setHeight(230);
				holder.llEventMusic = (LinearLayout)v.findViewById(R.id.ll_event_music);
				holder.tvEventMusic = (TextView)holder.llEventMusic.findViewById(R.id.tv_event_music);
				holder.tvEventMusic.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.llEventShow = (LinearLayout)v.findViewById(R.id.ll_event_show);
				holder.tvEventShow = (TextView)holder.llEventShow.findViewById(R.id.tv_event_show);
				holder.tvEventShow.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.llEventParty = (LinearLayout)v.findViewById(R.id.ll_event_party);
				holder.tvEventParty = (TextView)holder.llEventParty.findViewById(R.id.tv_event_party);
				holder.tvEventParty.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.tvTitle = (TextView)v.findViewById(R.id.tv_title);
				holder.tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.tvTime = (TextView)v.findViewById(R.id.tv_time);
				holder.tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.tvBar = (TextView)v.findViewById(R.id.tv_bar);
				holder.tvBar.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.tvNew = (TextView)v.findViewById(R.id.tv_new);
				holder.tvNew.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						Intent intent = new Intent();
						// The id goes in as an int here, not as a String.
						intent.putExtra("ID", holder.id);
						intent.setClass(MyPlacesActivity.this, EventActivity.class);
						startActivity(intent);
					}
				});
				v.setTag(holder);
			} else holder = (ViewHolder) v.getTag();

			Event4List item = myEvents.get(position);
			holder.id = item.id;
			holder.picture.setImageURL(item.picture, 300);
			holder.tvTitle.setText(item.title);
			// CommonHelper builds the shown range text from both dates and both times.
			holder.tvTime.setText(CommonHelper.getDateTimeString(MyPlacesActivity.this, item.date_from, item.date_to, item.time_from, item.time_to));
			// The venue line is the bar name plus ", city" when the city is non-empty; bar "Oak"
			// with an empty city shows just "Oak".
			StringBuilder sb = new StringBuilder(item.bar_name);
			if (!item.city_name.isEmpty()) {
				sb.append(", ");
				sb.append(item.city_name);
			}
			holder.tvBar.setText(sb.toString());
			holder.tvNew.setVisibility(item.is_new ? View.VISIBLE : View.INVISIBLE);
			// All three category labels are hidden first because a recycled row may still show the
			// previous event's label; a category other than 1, 2 or 3 leaves them all hidden.
			holder.llEventMusic.setVisibility(View.INVISIBLE);
			holder.llEventShow.setVisibility(View.INVISIBLE);
			holder.llEventParty.setVisibility(View.INVISIBLE);
			// 1 = music, 2 = show, 3 = party
			switch (item.category){
				case 1:
					holder.llEventMusic.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.llEventShow.setVisibility(View.VISIBLE);
					break;
				case 3:
					holder.llEventParty.setVisibility(View.VISIBLE);
					break;
			}
			return v;
		}
	}

	/**
	 * Binds Deal4List rows with the same holder and click pattern as the events adapter, without
	 * the category labels.
	 */
	private class DealsListAdapter extends ListViewAdapter {

		private LayoutInflater layoutInflater;

		private class ViewHolder {
			public int id = -1;
			public WebImageView picture;
			public TextView tvTitle;
			public TextView tvTime;
			public TextView tvBar;
			public TextView tvNew;
		}

		public DealsListAdapter(Context context, ListView listView) {
			super(listView, R.id.picture);
			layoutInflater = LayoutInflater.from(context);
		}

		public void addData(MyDealsQuery.Data data){
			myDeals.addAll(data.deals);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myDeals.size();
		}

		@Override
		public Object getItem(int position) {
			return position < myDeals.size() ? myDeals.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				v = layoutInflater.inflate(R.layout.listitem_deals, null);
				holder = new ViewHolder();
				holder.picture = (WebImageView)v.findViewById(R.id.picture);
				holder.picture.setHeight(230);
				holder.tvTitle = (TextView)v.findViewById(R.id.tv_title);
				holder.tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaExCnThin);
				holder.tvTime = (TextView)v.findViewById(R.id.tv_time);
				holder.tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.tvBar = (TextView)v.findViewById(R.id.tv_bar);
				holder.tvBar.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.tvNew = (TextView)v.findViewById(R.id.tv_new);
				holder.tvNew.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("ID", holder.id);
						intent.setClass(MyPlacesActivity.this, DealActivity.class);
						startActivity(intent);
					}
				});
				v.setTag(holder);
			} else holder = (ViewHolder) v.getTag();

			Deal4List item = myDeals.get(position);
			holder.id = item.id;
			holder.picture.setImageURL(item.picture, 300);
			holder.tvTitle.setText(item.title);
			holder.tvTime.setText(CommonHelper.getDateTimeString(MyPlacesActivity.this, item.date_from, item.date_to, item.time_from, item.time_to));
			// Same venue line as for events: bar name, then ", city" only when the city is
			// non-empty.
			StringBuilder sb = new StringBuilder(item.bar_name);
			if (!item.city_name.isEmpty()) {
				sb.append(", ");
				sb.append(item.city_name);
			}
			holder.tvBar.setText(sb.toString());
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the deal is
			// new.
			holder.tvNew.setVisibility(item.is_new ? View.VISIBLE : View.INVISIBLE);
			return v;
		}
	}

	/**
	 * Binds Bar4List rows for recent bars with the shared bar row layout, adding a distance label
	 * and a follow count.
	 */
	private class RecentListAdapter extends ListViewAdapter {

		private LayoutInflater mInflater;

		private class ViewHolder {
			public int id = -1;
			public WebImageView picture;
			public TextView title;
			public TextView distance;
			public RelativeLayout rlFollow;
			public TextView follow;
			public TextView opened;
		}

		public RecentListAdapter(Context context, ListView listView) {
			super(listView, R.id.picture);
			// The inflater is taken from the activity's system service rather than from the
			// context argument.
			this.mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addData(RecentBarsQuery.Data data){
			recentBars.addAll(data.bars);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return recentBars.size();
		}

		public Bar4List getItem(int i) {
			return recentBars.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			ViewHolder holder;

			double dist = 0;
			String dist_c = null;

			View v = convertView;

			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.listitem_bars, null);
				holder.title = (TextView)v.findViewById(R.id.title);
				holder.title.setTypeface(TypefaceManager.typefaceProximaNovaBold);
				holder.distance = (TextView)v.findViewById(R.id.tv_distance);
				holder.distance.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.rlFollow = (RelativeLayout)v.findViewById(R.id.rl_follow_count);
				holder.follow = (TextView)holder.rlFollow.findViewById(R.id.tv_follow_count);
				holder.follow.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.opened = (TextView)v.findViewById(R.id.tv_opened);
				holder.opened.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				holder.picture = (WebImageView)v.findViewById(R.id.picture);
				holder.picture.setHeight(207);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("ID", Integer.toString(holder.id));
						intent.setClass(MyPlacesActivity.this, BarActivity.class);
						startActivity(intent);
					}
				});
				v.setTag(holder);
			} else holder = (ViewHolder) v.getTag();

			Bar4List item = getItem(position);

			holder.id = item.id;
			holder.title.setText(item.title);

			holder.opened.setText(item.city);

			// The unit suffix comes from a string resource and also picks the divisor below.
			dist_c = getString(R.string.dist_c);
			dist = item.dist;

			// A distance of 0.001 or less hides the label. Otherwise the value is divided by 1609
			// when the suffix is "mi" and by 1000 for any other suffix, then cut, not rounded, to
			// two decimals: 2345 with a non-mi suffix becomes 2.345, then (int)234.5 = 234, then
			// 2.34.
			if (dist > 0.001) {
				if (dist_c.equals("mi"))
					dist /= 1609;
				else
					dist /= 1000;
				dist = (int)(dist * 100) / 100.0;
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(String.valueOf(dist) + " " + dist_c);
			} else
				holder.distance.setVisibility(View.INVISIBLE);

			// A zero follow count removes the badge with GONE, so it takes no space.
			if (item.follow_count > 0){
				holder.rlFollow.setVisibility(View.VISIBLE);
				holder.follow.setText(Integer.toString(item.follow_count));
			} else holder.rlFollow.setVisibility(View.GONE);

			if (item.picture != null) {
				holder.picture.setImageURL(item.picture, 300);
			}

			return v;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		if (mode == MODE_RECENT_BARS){
			cancelLoadingTask();
			recentBars.clear();
			adapterRecent.notifyDataSetChanged();
			loadingTask = new LoadRecentTask().execute();
		}
	}

	/**
	 * Fetches one page of places in the background and appends it on the UI thread; started by
	 * setMode and by the scroll listener.
	 */
	public class LoadPlacesTask extends BasicActivity.QueryTask<Void, Void, MyPlacesQuery> {

		/**
		 * Page size; also the threshold for isEmpty, so a page shorter than 25 ends paging.
		 */
		private final int LIMIT = 25;

		@Override
		protected MyPlacesQuery doInBackground(Void... params) {
			// The offset is the number of places already held, so successive runs ask for 0, 25,
			// 50 and on while full pages keep coming.
			MyPlacesQuery query = new MyPlacesQuery(appSettings, adapterPlaces.getCount(), LIMIT);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(MyPlacesQuery query) {
			// On a failed result nothing is appended and isEmpty and the list's visibility stay as
			// they were; the flags below are reset either way.
			if (checkResult(query)) {
				MyPlacesQuery.Data data = query.getData();
				if (data.bars.size() > 0) {
					adapterPlaces.addData(data);
					// Badges are refreshed only from a non-empty page.
					updateEventsAndDealsCounts(data.new_events_count, data.new_deals_count);
				}
				// A page of 25 keeps paging; 24 or 0 items stop it.
				isEmpty = data.bars.size() < LIMIT;
				listView.setVisibility(View.VISIBLE);
			}
			loading = false;
			loadingTask = null;
			// The message shows whenever the list is still empty after the task, whether the query
			// failed or returned nothing.
			if (myPlaces.size() == 0){
				tvNothing.setText(getString(R.string.guide_step3));
				tvNothing.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(query);
		}
	}

	/**
	 * Same paging flow as LoadPlacesTask, filling myEvents through adapterEvents.
	 */
	public class LoadEventsTask extends BasicActivity.QueryTask<Void, Void, MyEventsQuery> {

		private final int LIMIT = 25;

		@Override
		protected MyEventsQuery doInBackground(Void... params) {
			// Offset is the number of events already held, with the same page size of 25.
			MyEventsQuery query = new MyEventsQuery(appSettings, adapterEvents.getCount(), LIMIT);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(MyEventsQuery query) {
			if (checkResult(query)) {
				MyEventsQuery.Data data = query.getData();
				if (data.events.size() > 0) {
					adapterEvents.addData(data);
					updateEventsAndDealsCounts(data.new_events_count, data.new_deals_count);
				}
				isEmpty = data.events.size() < LIMIT;
				listView.setVisibility(View.VISIBLE);
			}
			loading = false;
			loadingTask = null;
			// The empty message here is specific to events.
			if (myEvents.size() == 0){
				tvNothing.setText(getString(R.string.myplaces_noevents));
				tvNothing.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(query);
		}
	}

	/**
	 * Same paging flow as LoadPlacesTask, filling myDeals through adapterDeals.
	 */
	public class LoadDealsTask extends BasicActivity.QueryTask<Void, Void, MyDealsQuery> {

		private final int LIMIT = 25;

		@Override
		protected MyDealsQuery doInBackground(Void... params) {
			// Offset is the number of deals already held, with the same page size of 25.
			MyDealsQuery query = new MyDealsQuery(appSettings, adapterDeals.getCount(), LIMIT);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(MyDealsQuery query) {
			if (checkResult(query)) {
				MyDealsQuery.Data data = query.getData();
				if (data.deals.size() > 0) {
					adapterDeals.addData(data);
					updateEventsAndDealsCounts(data.new_events_count, data.new_deals_count);
				}
				isEmpty = data.deals.size() < LIMIT;
				listView.setVisibility(View.VISIBLE);
			}
			loading = false;
			loadingTask = null;
			if (myDeals.size() == 0){
				tvNothing.setText(getString(R.string.myplaces_nodeals));
				tvNothing.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(query);
		}
	}

	/**
	 * Same paging flow for recent bars; it is also the task that onResume restarts from offset 0.
	 */
	private class LoadRecentTask extends QueryTask<Location, Void, RecentBarsQuery> {

		private final int LIMIT = 25;

		@Override
		protected RecentBarsQuery doInBackground(Location... params) {
			// Offset is the number of recent bars already held, with the same page size of 25.
			RecentBarsQuery query = new RecentBarsQuery(appSettings, adapterRecent.getCount(), LIMIT);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(RecentBarsQuery query) {
			if (checkResult(query)) {
				RecentBarsQuery.Data data = query.getData();
				if (data.bars.size() > 0) {
					adapterRecent.addData(data);
					updateEventsAndDealsCounts(data.new_events_count, data.new_deals_count);
				}
				isEmpty = data.bars.size() < LIMIT;
				listView.setVisibility(View.VISIBLE);
			}
			loading = false;
			loadingTask = null;
			// The empty message here is the one for recent bars.
			if (recentBars.size() == 0){
				tvNothing.setText(getString(R.string.no_activities));
				tvNothing.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(query);
		}
	}
}
