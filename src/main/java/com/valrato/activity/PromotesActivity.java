/*
 * Shows an endlessly scrolling, paged list of promotes, plus a navigation-bar button that opens
 * CreatePromoteActivity. The activity owns the promotes list, which EventsListAdapter reads and
 * appends to. LoadTask requests each next page at offset adapter.getCount() with size LIMIT. The
 * scroll listener notes when the end is near and starts a LoadTask once scrolling stops. The
 * loading and isEmpty flags stop overlapping loads and stop loading after a short page. Tapping a
 * row opens EventActivity with that row's id.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.PromotesQuery;
import com.valrato.types.Event4List;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;

public class PromotesActivity extends BasicActivity {

    /**
     * Backing data for the adapter, appended page by page and never cleared here. Its size is the
     * offset of the next request.
     */
    private ArrayList<Event4List> promotes = new ArrayList<Event4List>();
    private EventsListAdapter adapter;
    private ListView listView;
    /**
     * Set by the scroll listener before it starts a LoadTask, and reset in onPostExecute whether
     * or not the load succeeded. The first load from onCreate runs without setting it.
     */
    private boolean loading = false;
    /**
     * Becomes true once a page returns fewer than LIMIT items; after that, scroll-triggered loads
     * stop.
     */
    private boolean isEmpty = false;
    private LinearLayout llNothing;

    public PromotesActivity() {
        super(R.layout.activity_promotes, true);
    }

    /**
     * Tapping the logo scrolls the list smoothly back to its first row.
     */
    @Override
    protected void onClickLogo() {
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add button is built in code and pinned vertically centred at the right edge of the
        // navigation bar.
        final ImageButton btnAddPromote = new ImageButton(this);
        btnAddPromote.setBackgroundResource(R.drawable.button_plus_new);
        btnAddPromote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(PromotesActivity.this, CreatePromoteActivity.class));
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnAddPromote.setLayoutParams(params);

        RelativeLayout rlNavigationTop = (RelativeLayout) findViewById(R.id.rl_navigation);
        rlNavigationTop.addView(btnAddPromote);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new EventsListAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept between callbacks: onScroll decides whether the end is near, and
            // onScrollStateChanged acts on that only once scrolling is idle.
            private boolean needLoading = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The value is left unchanged while a load runs or the list is empty. Example:
                // first visible 3, 5 visible and 10 total gives 3 + 5 + 5 = 13 >= 10, so true.
                // With 20 total it is false, so a load starts within five rows of the end.
                if (totalItemCount > 0 && !loading) {
                    needLoading = (firstVisibleItem + visibleItemCount + 5) >= totalItemCount;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Starting only when idle avoids a request on every scroll callback. isEmpty
                    // blocks loads after the last page, and loading blocks them while one is
                    // running.
                    if (!isEmpty && needLoading && !loading) {
                        loading = true;
                        new LoadTask().execute();
                    }
                }
            }
        });
        llNothing = (LinearLayout) findViewById(R.id.ll_nothing);
        // The first page loads at once, at offset 0, since the adapter is still empty.
        new LoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_drinks, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adapter over the activity's promotes list. The ListViewAdapter base receives the list view
     * and the R.id.picture view id.
     */
    private class EventsListAdapter extends ListViewAdapter {

        private LayoutInflater layoutInflater;

        public EventsListAdapter(Context context, ListView listView) {
            super(listView, R.id.picture);
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Appends a page and refreshes the list, so the next LoadTask offset grows by the page
         * size.
         */
        public void addData(PromotesQuery.Data data) {
            promotes.addAll(data.promotes);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return promotes.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end yield null instead of throwing.
            return position < promotes.size() ? promotes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout once, caches its views and fonts in a ViewHolder
            // stored as the tag, and gets a click listener. A recycled row only fetches its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listitem_events, null);
                viewHolder = new ViewHolder();
                viewHolder.picture = (WebImageView) convertView.findViewById(R.id.picture);
                viewHolder.picture.setHeight(230);
                viewHolder.llEventMusic = (LinearLayout) convertView.findViewById(R.id.ll_event_music);
                viewHolder.tvEventMusic = (TextView) viewHolder.llEventMusic.findViewById(R.id.tv_event_music);
                viewHolder.tvEventMusic.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                viewHolder.llEventShow = (LinearLayout) convertView.findViewById(R.id.ll_event_show);
                viewHolder.tvEventShow = (TextView) viewHolder.llEventShow.findViewById(R.id.tv_event_show);
                viewHolder.tvEventShow.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                viewHolder.llEventParty = (LinearLayout) convertView.findViewById(R.id.ll_event_party);
                viewHolder.tvEventParty = (TextView) viewHolder.llEventParty.findViewById(R.id.tv_event_party);
                viewHolder.tvEventParty.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                viewHolder.tvBar = (TextView) convertView.findViewById(R.id.tv_bar);
                viewHolder.tvBar.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                viewHolder.tvNew = (TextView) convertView.findViewById(R.id.tv_new);
                viewHolder.tvNew.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

                // The holder is read from the tag at click time, so a recycled row opens the id it
                // was bound to last, not the one it was created with.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("ID", viewHolder.id);
                        intent.setClass(PromotesActivity.this, EventActivity.class);
                        startActivity(intent);
                    }
                });
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Event4List d = promotes.get(position);
            viewHolder.id = d.id;
            viewHolder.picture.setImageURL(d.picture, 300L);
            viewHolder.tvTitle.setText(d.title);
            viewHolder.tvTime.setText(CommonHelper.getDateString(PromotesActivity.this, d.date_from, d.date_to));
            // Builds the place line: bar "A" with city "B" gives "A, B", and an empty city gives
            // just "A".
            StringBuilder sb = new StringBuilder(d.bar_name);
            if (!d.city_name.isEmpty()) {
                sb.append(", ");
                sb.append(d.city_name);
            }
            viewHolder.tvBar.setText(sb.toString());
            viewHolder.tvNew.setVisibility(d.is_new ? View.VISIBLE : View.INVISIBLE);

            // All three category badges are hidden before one is shown, so a recycled row keeps no
            // previous badge. An unknown category leaves none visible.
            viewHolder.llEventMusic.setVisibility(View.INVISIBLE);
            viewHolder.llEventShow.setVisibility(View.INVISIBLE);
            viewHolder.llEventParty.setVisibility(View.INVISIBLE);

            if (d instanceof Event4List) {
                switch (d.category) {
                    case Event4List.MUSIC:
                        viewHolder.llEventMusic.setVisibility(View.VISIBLE);
                        break;
                    case Event4List.SHOW:
                        viewHolder.llEventShow.setVisibility(View.VISIBLE);
                        break;
                    case Event4List.PARTY:
                        viewHolder.llEventParty.setVisibility(View.VISIBLE);
                        break;
                }
            }

            return convertView;
        }

        private class ViewHolder {
            /**
             * The row's event id, -1 until the row is first bound.
             */
            public int id = -1;
            public WebImageView picture;
            public TextView tvTitle;
            public TextView tvTime;
            public TextView tvNew;
            public TextView tvBar;
            public TextView tvEventMusic;
            public LinearLayout llEventMusic;
            public TextView tvEventShow;
            public LinearLayout llEventShow;
            public TextView tvEventParty;
            public LinearLayout llEventParty;
        }
    }

    public class LoadTask extends QueryTask<Void, Void, PromotesQuery> {

        /**
         * Page size, and also the threshold for isEmpty in onPostExecute.
         */
        private final int LIMIT = 10;

        @Override
        protected PromotesQuery doInBackground(Void... params) {
            // The offset is the count already loaded, so pages follow each other: after two full
            // pages the request starts at 20.
            PromotesQuery promotesQuery = new PromotesQuery(appSettings, adapter.getCount(), LIMIT);
            promotesQuery.getResponse();
            return promotesQuery;
        }

        @Override
        protected void onPostExecute(PromotesQuery promotesQuery) {
            // Results are used only when checkResult accepts the query. Loading is reset either
            // way, so a failed load can be retried on the next idle scroll.
            if (checkResult(promotesQuery)) {
                PromotesQuery.Data data = promotesQuery.getData();
                if (data.promotes.size() > 0) {
                    adapter.addData(data);
                } else if (adapter.getCount() == 0) {
                    // An empty first page hides the list and shows the empty-state layout.
                    listView.setVisibility(View.INVISIBLE);
                    llNothing.setVisibility(View.VISIBLE);
                }
                // Example: a page of 7 sets isEmpty and stops further loads. A full page of 10
                // keeps it false, and an empty page after that sets it true and leaves the list as
                // is.
                isEmpty = data.promotes.size() < LIMIT;
            }
            loading = false;
            super.onPostExecute(promotesQuery);
        }
    }
}
