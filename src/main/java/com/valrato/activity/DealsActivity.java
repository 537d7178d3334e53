/*
 * Lists deals for one city, ten at a time, appending each page to the deals list shown by
 * DealsListAdapter. The city comes from the "city" extra and defaults to the settings' city id.
 * LoadTask asks for the rows after the current count, so each page continues where the list ends.
 * The scroll listener starts the next load when scrolling stops near the end, guarded by the
 * loading and isEmpty flags. Tapping a row opens DealActivity with that row's deal id.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.ListViewAdapter;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.DealsQuery;
import com.valrato.types.Deal4List;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;

public class DealsActivity extends BasicActivity {
	
	private ListView listView;
	/**
	 * Backing list for the adapter; it only grows through addData.
	 */
	private ArrayList<Deal4List> deals = new ArrayList<Deal4List>();
	private DealsListAdapter adapter;
	/**
	 * Set by the scroll listener before a page request and cleared in onPostExecute whatever the
	 * outcome.
	 */
	private boolean loading = false;	
	/**
	 * Set once a page shorter than LIMIT arrives and blocks further scroll-triggered loads; a full
	 * page clears it again.
	 */
	private boolean isEmpty = false;
	private int city = 0;

	public DealsActivity() {
		super(R.layout.activity_events, true);		
	}
	
	protected void onClickLogo()
	{
		// A tap on the logo scrolls back to the first row.
		listView.smoothScrollToPosition(0);
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		        
        Intent intent = getIntent();
        city = intent.getIntExtra("city", appSettings.getCityId());
                
        listView = (ListView)findViewById(R.id.listView);
                
        adapter = new DealsListAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
        	// Recomputed on each scroll while no load is pending and read when scrolling stops.
        	private boolean needLoading = false;
        	
			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			    if (totalItemCount > 0 && !loading)
                {
                	// The near-end test keeps a margin of 5 rows: with 20 rows, 4 visible and the
                	// first at 12, 12+4+5=21 ≥ 20 triggers a load, while a first row of 8 gives 17
                	// and does not.
                	needLoading = firstVisibleItem + visibleItemCount + 5 >= totalItemCount;
                }
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
                // The load starts only in the idle state, so a fling leads to at most one request,
                // made once it settles.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    if (!isEmpty)
                	{
    	                if (needLoading && !loading)
    	                {
    	                	loading = true;
    	                	(new DealsActivity.LoadTask()).execute();
    	                }
                	}
                }
			}
        });
            
		(new DealsActivity.LoadTask()).execute();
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
	
	private class DealsListAdapter extends ListViewAdapter
	{
    	private LayoutInflater layoutInflater;
    	 
    	private class ViewHolder 
        {
	        public WebImageView picture;
	        public TextView tvTitle;
	        public TextView tvTime;
	        public TextView tvBar;
	        public TextView tvNew;
	        
	        public int		id = -1;
        }
    	
        public DealsListAdapter(Context context, ListView listView)
        {
        	super(listView, R.id.picture);
        	
            layoutInflater = LayoutInflater.from(context);
        }
         
        public void addData(DealsQuery.Data data)
        {    	        		        
        	deals.addAll(data.deals);
        	notifyDataSetChanged();
        }
        
        @Override
         public int getCount() {
   
             return deals.size();
         }
   
         @Override
         public Object getItem(int position) {
   
             // Returns null for a position past the end instead of throwing.
             return position < deals.size() ? deals.get(position) : null;
         }
   
         @Override
         public long getItemId(int position) {
   
             return position;
         }
   
         @Override
         public View getView(int i, View view, ViewGroup viewgroup) 
         {
             View v = view;
             ViewHolder holder;
   
             // Only new rows are inflated and given a holder; recycled rows reuse the tagged
             // holder, so every field below must be rebound on each call.
             if(v == null) 
             {
                 v = layoutInflater.inflate(R.layout.listitem_deals, null);
   
                 holder = new ViewHolder();
   
                 holder.picture = (WebImageView)v.findViewById(R.id.picture);
                 holder.picture.setHeight(230);
                 
                 holder.tvTitle = (TextView)v.findViewById(R.id.tv_title);
                 holder.tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaExCnThin);
                 
                 holder.tvTime = (TextView)v.findViewById(R.id.tv_time);
                 holder.tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                 
                 holder.tvBar = (TextView)v.findViewById(R.id.tv_bar);
                 holder.tvBar.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                 
                 holder.tvNew = (TextView)v.findViewById(R.id.tv_new);
                 holder.tvNew.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                 
                 // Attached once per inflated view; it reads the holder from the tag at click
                 // time, so a recycled row opens the deal it currently shows.
                 v.setOnClickListener(new View.OnClickListener() {
     				
     				@Override
     				public void onClick(View v) 
     				{
     					ViewHolder holder = (ViewHolder)v.getTag();
     					
     					Intent intent = new Intent();
     					intent.putExtra("ID", holder.id);
     						
     					intent.setClass(DealsActivity.this, DealActivity.class);
     					DealsActivity.this.startActivity(intent);
     				}
     			});
                  
                 v.setTag(holder);                 
             }
             else
             {
                 holder = (ViewHolder)v.getTag();
             }
   
             Deal4List item = deals.get(i);
             
             // Refreshed on every bind, because the click listener reads it.
             holder.id = item.id;
             holder.picture.setImageURL(item.picture, 300);
             holder.tvTitle.setText(item.title);
             holder.tvTime.setText(CommonHelper.getDateString(DealsActivity.this, item.date_from, item.date_to));
             
             StringBuilder sb = new StringBuilder(item.bar_name);
             if (!item.city_name.isEmpty())
             {
            	 sb.append(", ").append(item.city_name);
             }
             holder.tvBar.setText(sb.toString());
      
             // INVISIBLE keeps the badge's space in the layout, so rows with and without it line
             // up.
             holder.tvNew.setVisibility(item.is_new ? View.VISIBLE : View.INVISIBLE);
             
             return v;
         }
    }
	
	 public class LoadTask extends QueryTask<Void, Void, DealsQuery>
	 {
		 /**
		  * Page size, also used to tell when the last page has been reached.
		  */
		 private final int LIMIT = 10;
		 
	     @Override
	     protected DealsQuery doInBackground(Void... params) {
	            
	    	 // The offset is the current row count, e.g. after two full pages the request starts
	    	 // at 20.
	    	 DealsQuery query = new DealsQuery(appSettings, city, adapter.getCount(), LIMIT);
	         query.getResponse();
	         return query;
	     }
	
	     @Override
	     protected void onPostExecute(DealsQuery query) 
	     {
	         if (checkResult(query)) 
	         {
	        	 DealsQuery.Data data = query.getData();
	                        	 
	        	 // An empty page is not passed on to the adapter.
	        	 if (data.deals.size() > 0) 
	        	 {
	        		 adapter.addData(data);
	        	 }
	        	 
	        	 // a short page means there is nothing more to load
	        	 if (data.deals.size() < LIMIT)
	        	 {
	        		 isEmpty = true;
	        	 }
	        	 else
	        	 {	        		 
	        		 // A full page of 10 keeps loading possible, since more rows may follow.
	        		 isEmpty = false;
	             }        	 
	         }
	         
	         // Cleared even when checkResult fails, so a later scroll can try again.
	         loading = false;
	
	         super.onPostExecute(query);
	     }
	 }
}
