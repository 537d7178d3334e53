/*
 * Shows a paged list of events for one city, fetching more in the background as the user scrolls
 * near the end. onCreate picks the city, attaches the adapter and a scroll listener, then starts
 * the first LoadTask. Each LoadTask asks for up to LIMIT events, starting at the adapter's current
 * count, and appends them to the shared events list. The loading and isEmpty flags, shared between
 * the scroll listener and LoadTask, gate further scroll-triggered loads. Tapping a row opens
 * EventActivity with that row's event id.
 */
package com.valrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.EventsQuery;
import com.valrato.types.Event4List;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;

public class EventsActivity extends BasicActivity {
    
    /**
     * Backs the adapter, so its size is both the row count and the offset of the next page to
     * request.
     */
    private ArrayList<Event4List> events = new ArrayList<Event4List>();
    private EventsListAdapter adapter;
    /**
     * Set when the scroll listener starts a task and cleared in onPostExecute; the first load
     * started in onCreate does not set it.
     */
    private boolean loading = false;
    /**
     * Becomes true once a page comes back shorter than LIMIT, which stops scroll-triggered loads;
     * nothing resets it.
     */
    private boolean isEmpty = false;
    private int city = 0;
    private ListView listView;

    public EventsActivity() {
        super(R.layout.activity_events, true);
    }
    
    @Override
    protected void onClickLogo() {
        listView.smoothScrollToPosition(0);
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the "city" intent extra when present, otherwise the city stored in the app
        // settings.
        city = getIntent().getIntExtra("city", appSettings.getCityId());
        listView = (ListView) findViewById(R.id.listView);

        // create, assign listview adapter
        adapter = new EventsListAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            // Remembers from the latest onScroll whether the end is near; it is acted on only when
            // scrolling stops.
            private boolean needLoading = false;    

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    if (!loading) {
                        // True when the last visible row is within five rows of the end, e.g.
                        // first 12, visible 6, total 23 gives 12+6+5=23 >= 23. While a load runs,
                        // the previous value is kept.
                        needLoading = (firstVisibleItem + visibleItemCount + 5) >= totalItemCount;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Waiting for the idle state means a fling starts at most one load, once it
                // settles.
                if (scrollState == SCROLL_STATE_IDLE && !isEmpty) {
                    if (needLoading && !loading) {
                        // Set before starting the task so that later idle events see a load in
                        // progress.
                        loading = true;
                        new LoadTask().execute();
                    }
                }
            }
        });        
        // First page, requested at offset 0 because the adapter is still empty.
        new LoadTask().execute();
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_drinks, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }        
    
    public class LoadTask extends QueryTask<Void, Void, EventsQuery> {

        private final int LIMIT = 10;

        @Override
        protected EventsQuery doInBackground(Void... params) {
            // The offset is the number of events already held, e.g. after two full pages it asks
            // for 10 events starting at 20.
            EventsQuery query = new EventsQuery(appSettings, city, adapter.getCount(), LIMIT);
            query.getResponse();
            return query;
        }

        @Override
        protected void onPostExecute(EventsQuery query) {
            // If the result fails checkResult, isEmpty stays as it was and loading is still
            // cleared, so a later idle scroll near the end can retry the same offset.
            if (checkResult(query)) {
                EventsQuery.Data data = query.getData();                
                if (data.events.size() > 0) {
                    adapter.addData(data); 
                }
                // A page of 7 marks the end; a full page of 10 does not, so one more request may
                // come back with no events.
                isEmpty = data.events.size() < LIMIT;
            }
            loading = false;
            
            super.onPostExecute(query);
        }
    }
    
    private class EventsListAdapter extends ListViewAdapter {

        private LayoutInflater layoutInflater;

        public EventsListAdapter(Context context, ListView listView) {
            super(listView, R.id.picture);
            layoutInflater = LayoutInflater.from(context);
        }

        public void addData(EventsQuery.Data data) {
            // Appending keeps existing positions unchanged, which keeps getCount a valid offset
            // for the next request.
            events.addAll(data.events);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return events.size();        
        }

        @Override
        public Object getItem(int position) {
            // Returns null for out-of-range positions instead of throwing.
            return position < events.size() ? events.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder, fonts and click listener once; recycled rows reuse the
            // holder stored in the tag and are only rebound below.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.listitem_events, null);
                holder = new ViewHolder();
                holder.picture = (WebImageView) view.findViewById(R.id.picture);
                holder.picture.setHeight(230);

                holder.llEventMusic = (LinearLayout) view.findViewById(R.id.ll_event_music);
                holder.tvEventMusic = (TextView) holder.llEventMusic.findViewById(R.id.tv_event_music);
                holder.tvEventMusic.setTypeface(TypefaceManager.typefaceProximaNovaBold);

                holder.llEventShow = (LinearLayout) view.findViewById(R.id.ll_event_show);
                holder.tvEventShow = (TextView) holder.llEventShow.findViewById(R.id.tv_event_show);
                holder.tvEventShow.setTypeface(TypefaceManager.typefaceProximaNovaBold);

                holder.llEventParty = (LinearLayout) view.findViewById(R.id.ll_event_party);
                holder.tvEventParty = (TextView) holder.llEventParty.findViewById(R.id.tv_event_party);
                holder.tvEventParty.setTypeface(TypefaceManager.typefaceProximaNovaBold);

                holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                holder.tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);

                holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                holder.tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);

                holder.tvBar = (TextView) view.findViewById(R.id.tv_bar);
                holder.tvBar.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

                holder.tvNew = (TextView) view.findViewById(R.id.tv_new);
                holder.tvNew.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The holder is read at click time, so a recycled row opens whichever
                        // event it is currently showing.
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("ID", viewHolder.id);
                        intent.setClass(EventsActivity.this, EventActivity.class);
                        startActivity(intent);
                    }
                });

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Event4List item = events.get(position);
            // Refreshed on every bind so the click listener sends the current item's id.
            holder.id = item.id;

            holder.picture.setImageURL(item.picture, 300L);
            holder.tvTitle.setText(item.title);
            holder.tvTime.setText(CommonHelper.getDateTimeString(EventsActivity.this, item.date_from, item.date_to, item.time_from, item.time_to));

            // Gives "bar, city" when a city name is present, and only the bar name when the city
            // name is empty.
            StringBuilder sb = new StringBuilder(item.bar_name);
            if (!item.city_name.isEmpty()) {
                sb.append(", ");
                sb.append(item.city_name);
            }
            holder.tvBar.setText(sb.toString());

            // INVISIBLE rather than GONE keeps the row layout the same size whether or not the
            // label shows.
            holder.tvNew.setVisibility(item.is_new ? View.VISIBLE : View.INVISIBLE);

            // All three category badges are hidden first because a recycled row may still show the
            // previous item's badge; a category other than 1, 2 or 3 leaves all of them hidden.
            holder.llEventMusic.setVisibility(View.INVISIBLE);
            holder.llEventShow.setVisibility(View.INVISIBLE);
            holder.llEventParty.setVisibility(View.INVISIBLE);

            switch (item.category) {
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

            return view;
        }

        private class ViewHolder {

            public int id;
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

            public ViewHolder() {
                // The id is -1 until the holder's row is first bound.
                id = -1;
            }
        }
        
    }    
}
