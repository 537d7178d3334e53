/*
 * Lets the user pick a bar for a new promote and returns its id as the activity result "bar_id".
 * The list shows a "recently used" section, taken from app settings, followed by bars loaded from
 * the server for the chosen city. GetBarsTask fills cityBars, and ListAdapter turns both lists
 * into one set of positions. Typing in the search box, choosing another city or closing the search
 * each cancel the running task, empty cityBars and start a fresh load. While a search filter is
 * set, the recent section and its headers are hidden.
 */
package com.valrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.Bars4CreatePromoteQuery;
import com.valrato.types.Bar4CreatePromote;

import java.util.ArrayList;

public class Bars4NewPromoteActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    ListAdapter adapter;
    SearchView searchView;

    private TextView tvCity;
    /**
     * Request code for the city chooser; onActivityResult matches on it.
     */
    private final int CHANGE_CITY = 0;

    /**
     * Stays -1 when the intent has no "city_id", and is passed to the query as it is.
     */
    private int cityId = -1;
    private LinearLayout llNothing;

    /**
     * Null means no search is active, and the adapter then shows the recent section; any non-null
     * value hides it.
     */
    private String filter;
    // The running load, cancelled when a new search or city starts another one.
    private GetBarsTask loadingTask;

    /**
     * May be null, and then the list holds only cityBars; reordered in place when a bar is picked.
     */
    ArrayList<Bar4CreatePromote> recentBars;
    /**
     * Its size is passed to every new query, so it must be cleared before a fresh load or the
     * results would be appended after the old ones.
     */
    ArrayList<Bar4CreatePromote> cityBars = new ArrayList<Bar4CreatePromote>();

    public Bars4NewPromoteActivity() {
        super(R.layout.activity_bars_for_new_promote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cityId = getIntent().getIntExtra("city_id", -1);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvCity.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        tvCity.setText(getIntent().getStringExtra("city_name"));
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Bars4NewPromoteActivity.this, CitiesActivity.class);
                intent.putExtra("mode", 3);
                startActivityForResult(intent, CHANGE_CITY);
            }
        });

        llNothing = (LinearLayout) findViewById(R.id.ll_nothing);

        TextView tvNothing = (TextView) llNothing.findViewById(R.id.tv_nothing_text);
        tvNothing.setTypeface(TypefaceManager.typefaceProximaNovaLight);

        Button btnRecommendBar = (Button) llNothing.findViewById(R.id.btn_nothing_recommend_bar);
        btnRecommendBar.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnRecommendBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Bars4NewPromoteActivity.this, RecommendBarActivity.class));
            }
        });

        adapter = new ListAdapter(getApplicationContext());

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        searchView = (SearchView) findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Drops any pending delayed search so the submitted query is not loaded a second
                // time when the timer fires.
                handler.removeMessages(0);
                searchView.clearFocus();
                applyFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                handler.removeMessages(0);
                // Each keystroke restarts a 2000 ms timer, so typing "abc" quickly gives one load
                // for "abc" 2 s after the last key. Text shorter than 2 chars schedules nothing
                // and leaves the current filter in place.
                if (newText.length() >= 2) {
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Reloads only if a search was active; returning false lets the SearchView run its
                // own close handling.
                if (filter != null) {
                    applyFilter(null);
                }
                return false;
            }
        });

        recentBars = appSettings.getRecentlyUsedBars4CreatePromote();

        // First load runs with filter still null, so the recent section is visible.
        loadingTask = (GetBarsTask) new GetBarsTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_filter_cities, menu);
        return true;
    }

    /**
     * Fires for message 0, 2 s after the last edit, and reads the query text as it is at that
     * moment.
     */
    private android.os.Handler handler = new android.os.Handler(new android.os.Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            applyFilter(searchView.getQuery().toString());
            return false;
        }
    });

    private void applyFilter(String filter){
        // Drops a load still running and clears the loaded bars first, so the next task starts
        // from offset 0 with the new filter.
        this.filter = filter;
        loadingTask.cancel(true);
        cityBars.clear();
        adapter.notifyDataSetChanged();
        loadingTask = (GetBarsTask) new GetBarsTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give null, so tapping them does nothing.
        Bar4CreatePromote bar = adapter.getItem(position);
        if(bar != null){
            if(recentBars != null) {
                // Removes any earlier entry with the same id before inserting at the front, so a
                // bar appears only once among the recents.
                for(int i = 0; i < recentBars.size(); i ++){
                    if(recentBars.get(i).id == bar.id){
                        recentBars.remove(i);
                        break;
                    }
                }
                recentBars.add(0, bar);
            }
            Intent intent = new Intent();
            intent.putExtra("bar_id", bar.id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case CHANGE_CITY:
                if(resultCode == RESULT_OK){
                    // A missing "id" falls back to -1, as in onCreate.
                    cityId = data.getIntExtra("id", -1);
                    tvCity.setText(data.getStringExtra("name"));

                    // Same reset as applyFilter, but the current search filter is kept for the new
                    // city.
                    loadingTask.cancel(true);
                    cityBars.clear();
                    adapter.notifyDataSetChanged();
                    loadingTask = (GetBarsTask) new GetBarsTask().execute();
                }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With n recent bars and no filter, position 0 is the "recently used" header, positions 1..n
     * are recent bars, n+1 is the "all bars" header and later positions map to cityBars. For n=3,
     * position 5 is cityBars[0].
     */
    private class ListAdapter extends BaseAdapter{

        private LayoutInflater layoutInflater;

        public ListAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int count = 0;
            if(recentBars != null && filter == null) {
                // The +2 counts the two header rows, which appear even when recentBars is empty.
                count += recentBars.size() + 2;
            }
            if(cityBars != null){
                count += cityBars.size();
            }
            return count;
        }

        @Override
        public Bar4CreatePromote getItem(int position) {
            Bar4CreatePromote bar = null;
            // This condition is the exact negation of the one in getCount, so both methods agree
            // on whether the recent section exists.
            if(recentBars == null || filter != null) {
                bar = cityBars.get(position);
            }
            else {
                if (position == 0 || position == recentBars.size() + 1) {
                    bar = null;
                }
                else if (position <= recentBars.size()) {
                    bar = recentBars.get(position - 1);
                }
                else {
                    // Subtracts the n recent rows and both headers; with n=3, position 6 gives
                    // cityBars[1].
                    bar = cityBars.get(position - recentBars.size() - 2);
                }
            }

            return bar;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if(recentBars != null && filter == null && position == 0){
                // A fresh view is inflated for every row and convertView is ignored, so a recycled
                // row from one of the three layouts is never bound as another.
                view = layoutInflater.inflate(R.layout.listitem_create_promote_recently, null);
                TextView tvRecentlyUsed = (TextView)view.findViewById(R.id.tv_recently_used);
                tvRecentlyUsed.setTypeface(TypefaceManager.typefaceProximaNovaBold);
            }
            else if(recentBars != null && filter == null && position == recentBars.size() + 1){
                view = layoutInflater.inflate(R.layout.listitem_create_promote_all_bars, null);
                TextView tvAllBars = (TextView)view.findViewById(R.id.tv_all_bars);
                tvAllBars.setTypeface(TypefaceManager.typefaceProximaNovaBold);
            }
            else {
                view = layoutInflater.inflate(R.layout.listitem_create_promote_bar, null);

                TextView tvBarName = (TextView) view.findViewById(R.id.tv_bar_name);
                tvBarName.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                // Bar rows only reach here with a non-null item, since both header positions are
                // handled above.
                tvBarName.setText(getItem(position).name);

                TextView tvBarAddress = (TextView) view.findViewById(R.id.tv_bar_address);
                tvBarAddress.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                tvBarAddress.setText(getItem(position).address);
            }

            return view;
        }

    }

    /** * loading bars task **/

    private class GetBarsTask extends QueryTask<Void, Void, Bars4CreatePromoteQuery> {

        @Override
        protected Bars4CreatePromoteQuery doInBackground(Void... params) {
            // Runs on a background thread and reads cityBars.size(), cityId and filter as they are
            // when the task starts.
            Bars4CreatePromoteQuery query = new Bars4CreatePromoteQuery(appSettings, cityId, appSettings.getUserLocation(),
                    cityBars.size(), 100, filter);
            query.getResponse();
            return query;
        }

        @Override
        protected void onPostExecute(Bars4CreatePromoteQuery query){
            // Only a result that passes checkResult is appended; otherwise the list keeps what it
            // had.
            if(checkResult(query)){
                Bars4CreatePromoteQuery.Data data = query.getData();
                cityBars.addAll(data.bars);
                adapter.notifyDataSetChanged();
                // The empty-state panel with the recommend button shows only when no city bars are
                // loaded.
                llNothing.setVisibility(cityBars.size() > 0? View.INVISIBLE : View.VISIBLE);
            }
            super.onPostExecute(query);
        }

    }
}
