/*
 * Shows one deal, fetched by the integer "ID" extra. onCreate looks up the views, wires the click
 * handlers and starts LoadTask, which stores the result in the shared deal field and renders it
 * through updateData before the scroll view is revealed. Favorite toggling, wrong-info reports,
 * translation and Twitter posting all read that deal field (or the id), and on success they update
 * both the field and the views. Login and the free-text report form come back through
 * onActivityResult, keyed by the two request codes. Twitter posting first authorizes when there is
 * no access token, and twitterListener then posts the same text.
 */
package com.valrato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.AddFavoriteBarQuery;
import com.valrato.query.DealQuery;
import com.valrato.query.EventWrongInfoQuery;
import com.valrato.query.RemoveFavoriteBarQuery;
import com.valrato.query.TranslateEventQuery;
import com.valrato.twitter.TwitterApp;
import com.valrato.types.Deal;
import com.valrato.widgets.ImagesViewer;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Locale;

public class DealActivity extends BasicWithSNActivity {
	
	/**
	 * Request code passed to checkLogin by the favorite toggle; when it comes back with RESULT_OK,
	 * onActivityResult reloads the deal rather than toggling.
	 */
	private final static int	LOGIN_REQUIED_FOR_FAVORITE = 0;
	/**
	 * Request code for the free-text report form; the form's returned "text" extra is sent as a
	 * report.
	 */
	private final static int	SEND_WRONG_INFO = 1;
	
	/**
	 * Assigned by LoadTask and changed in place by the favorite and translate tasks; every click
	 * handler that reads it assumes a load has already succeeded.
	 */
	Deal deal;
	/**
	 * Id read from the "ID" extra, -1 when absent; the load, wrong-info and translate queries all
	 * use it.
	 */
	int id = -1;

	private ScrollView sw;
	private ImagesViewer viewer;
	private TextView tvTitle;
	private TextView tvWhere;
	private TextView tvDates;
	private TextView tvTime;
	private TextView tvDescription;	
	private Button btnTranslate;
	
	private TextView	tvBarTitle;
	private TextView	tvBarAddress;
	private WebImageView wivBarImage;
	private TextView	tvAddFavorite;
	
	public DealActivity() {
		super(R.layout.activity_deal);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		        
		// Hidden until LoadTask succeeds, so unfilled views are never shown.
		sw = (ScrollView)findViewById(R.id.sv_drink);
		sw.setVisibility(View.GONE);

        Intent intent = getIntent();
		id = intent.getIntExtra("ID", -1);
		
        viewer = (ImagesViewer)findViewById(R.id.viewer);
        
		// These text views are looked up inside sw, while the later ones are looked up on the
		// whole activity.
		tvTitle = (TextView)sw.findViewById(R.id.tv_title);
		tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaExCnThin);
		
        tvWhere = (TextView)sw.findViewById(R.id.tv_where);
        tvWhere.setTypeface(TypefaceManager.typefaceProximaNovaLight);
        
        tvDates = (TextView)sw.findViewById(R.id.tv_dates);
        tvDates.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        
        tvTime = (TextView)sw.findViewById(R.id.tv_time);
        tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                
        tvDescription = (TextView)sw.findViewById(R.id.tv_description);
        tvDescription.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        
        btnTranslate = (Button)findViewById(R.id.btn_show_translation);
        // Stays hidden unless updateData finds that the deal's language differs from the device
        // language.
        btnTranslate.setVisibility(View.GONE);
        btnTranslate.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnTranslate.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	(new TranslateTask()).execute();
            }
            
        });
        
        LinearLayout llShowOnMap = (LinearLayout)findViewById(R.id.ll_show_on_map);
        llShowOnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The map screen gets the bar name and its coordinates from the loaded deal's
				// bar_location.
				Intent intent = new Intent(DealActivity.this, BarOnMapActivity.class);
				intent.putExtra("name", deal.bar_name);
				intent.putExtra("lat", deal.bar_location.getLatitude());
				intent.putExtra("lng", deal.bar_location.getLongitude());
				startActivity(intent);
			}
		});
        
        TextView tvShowOnMap = (TextView)llShowOnMap.findViewById(R.id.tv_show_on_map);
        tvShowOnMap.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        
        TextView tvPlace = (TextView)findViewById(R.id.tv_place);
        tvPlace.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        
        tvBarTitle = (TextView)findViewById(R.id.tv_bar_title);
        tvBarTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        
        tvBarAddress = (TextView)findViewById(R.id.tv_address);
        tvBarAddress.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        
        wivBarImage = (WebImageView)findViewById(R.id.iv_bar);
		wivBarImage.setHeight(207);
		wivBarImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DealActivity.this, BarActivity.class);
				// The bar id is sent as a String, while this activity reads its own "ID" extra as
				// an int.
				intent.putExtra("ID", Integer.toString(deal.bar_id));
				startActivity(intent);
			}
		});
		
		tvAddFavorite = (TextView)findViewById(R.id.tv_add_to_favorite);
		tvAddFavorite.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        tvAddFavorite.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) 
			{
				// When checkLogin returns false nothing happens here; a successful login returns
				// through onActivityResult, which reloads the deal instead of toggling it.
				if (checkLogin(LOGIN_REQUIED_FOR_FAVORITE))
				{
					// The current like status picks the opposite action; each task flips the flag
					// and label only when the server reports success.
					if (deal.bar_like_status)
					{
						(new RemoveFavoriteTask()).execute();
					}
					else
					{
						(new AddFavoriteTask()).execute();
					}
				}
			}
		});
        
        TextView tvShareTo = (TextView)findViewById(R.id.tv_share_to);
        tvShareTo.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        
        Button btnFacebook = (Button)findViewById(R.id.iv_facebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The share title is built as "title @ bar", for example "Happy hour @ Blue Bar",
				// with the description and share URL passed alongside.
				StringBuilder sb = new StringBuilder(deal.title);
				sb.append(" @ ").append(deal.bar_name);
				shareFacebook(sb.toString(), deal.description, deal.share_url, null);				
			}
		});
        
        Button btnTwitter = (Button)findViewById(R.id.iv_twitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Created lazily on the first tap and kept in the field, so twitterListener and
				// UpdateTwitterStatusTask use the same instance.
				if (twitterApp == null) {
					twitterApp = new TwitterApp(DealActivity.this, 
						getString(R.string.twitter_consumer_key),
						getString(R.string.twitter_consumer_secret),
						twitterListener);
				}
									
				// With a stored token the tweet is posted at once; otherwise authorize runs and
				// twitterListener.onComplete posts the same text afterwards.
				if (twitterApp.hasAccessToken()) {
				  
					StringBuilder sb = new StringBuilder(deal.title);
					sb.append(" @ ").append(deal.bar_name).append(". ").append(deal.share_url);
					
					new UpdateTwitterStatusTask().execute(sb.toString());
				} else {
					twitterApp.authorize();					
				}				
			}
		});
        
        TextView tvWrongInfo = (TextView)findViewById(R.id.tv_wrong_info);
        tvWrongInfo.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        tvWrongInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			    AlertDialog.Builder builder = new AlertDialog.Builder(DealActivity.this);
			    builder.setTitle(R.string.wrong_info);
			    // The index of the chosen item selects the report type: items 0 to 3 send types 1
			    // to 4 with the text "no_text", and any later item opens the free-text form.
			    builder.setItems(R.array.deal_wrong_info_items, new DialogInterface.OnClickListener(){
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which){
				            case 0:
				            case 1:
				            case 2:
				            case 3:
				            	(new SendWrongInfoTask(1 + which, "no_text")).execute();
				                break;
				            default:
				        		Intent intent = new Intent(DealActivity.this, SendWrongInfoActivity.class);
				        		// The entered text comes back in onActivityResult under
				        		// SEND_WRONG_INFO.
				        		startActivityForResult(intent, SEND_WRONG_INFO);
				                break;
			            }
			        }
			    });
			    builder.setNegativeButton(R.string.dlg_btn_cancel, null);
			    builder.create().show();		        
			}
		});
        
        (new LoadTask()).execute(id);
	}
	
	/**
	 * Called after each successful load and again after a translation, so it overwrites every
	 * field it touches instead of relying on earlier state.
	 */
	private void updateData()
	{		
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Type 1 uses the stored full height when it is positive, and types 2 and 3 use fixed
		// heights; any other value leaves the viewer's size untouched.
		switch(deal.picture_type) {
		case 1:
			if (appSettings.getFullHeight() > 0) {
				viewer.setHeight(appSettings.getFullHeight());
				// The layout height is the unscaled height times scaledDensity, e.g. 230 at 2.0
				// gives 460 pixels, while setHeight receives the unscaled number.
				viewer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(appSettings.getFullHeight() * scaledDensity)));
				viewer.showPullDown();
			} else {
				// Fallback when no full height is stored: only setHeight is called, with no layout
				// change and no pull-down.
				viewer.setHeight(480);
			}
			break;
			
		case 2:
			viewer.setHeight(230);
			viewer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(230 * scaledDensity)));
			break;
			
		case 3:
			viewer.setHeight(132);
			viewer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(132 * scaledDensity)));
			break;
		}
		
        ArrayList<ImagesViewer.Item> items = new ArrayList<ImagesViewer.Item>();
        items.add(viewer.new Item(deal.picture, false));
        viewer.setURLs(items);
        
        tvTitle.setText(deal.title);
        
		StringBuilder sb = new StringBuilder(deal.bar_name);
		// The city is appended only when it is non-empty, giving "Blue Bar, Oldtown" or just "Blue
		// Bar".
		if (!deal.city_name.isEmpty())
		{
			sb.append(", ").append(deal.city_name);
		}
		tvWhere.setText(sb.toString());
        
        tvDates.setText(CommonHelper.getDateString(this, deal.date_from, deal.date_to));
        
        // The time row is shown only when time_from is set; time_to is passed on as is.
        if (deal.time_from != null) {
        	tvTime.setText(CommonHelper.getTimeString(this, deal.time_from, deal.time_to));
        	tvTime.setVisibility(View.VISIBLE);        	
        } else {
        	tvTime.setVisibility(View.GONE);
        }
        
        // Compares ignoring case against the device's default language code; the button is only
        // ever shown here and is hidden again by TranslateTask after a success.
        if (!deal.lang.equalsIgnoreCase(Locale.getDefault().getLanguage()))
        {
        	btnTranslate.setVisibility(View.VISIBLE);
        }
        
        tvDescription.setText(deal.description);
                
        tvBarTitle.setText(deal.bar_name);
        wivBarImage.setImageURL(deal.bar_picture);
        tvBarAddress.setText(deal.bar_address);
        
        // Uses the same two label strings the favorite tasks set after a toggle.
        if (deal.bar_like_status)
        {
            tvAddFavorite.setText(R.string.dealOne_AddToMyPlacesPressed);
        }
        else
        {
            tvAddFavorite.setText(R.string.dealOne_AddToMyPlaces);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about_drink, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
    
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == LOGIN_REQUIED_FOR_FAVORITE)
			{
				(new LoadTask()).execute(id);
			}
			else if (requestCode == SEND_WRONG_INFO)
			{
				// The report type is the item count of deal_wrong_info_items, continuing the 1 +
				// which numbering: with five items, index 4 opens the form and the report is sent
				// as type 5.
				String text = data.getStringExtra("text");
				(new SendWrongInfoTask(this.getResources().getStringArray(R.array.deal_wrong_info_items).length, text)).execute();
			}
		}
	};
	
	private class LoadTask extends QueryTask<Integer, Void, DealQuery>
    {
    	@Override
    	protected DealQuery doInBackground(Integer... params) 
    	{    		
    		// Issues a GET for the deal id given to execute.
    		DealQuery query = new DealQuery(appSettings, params[0]);
    		query.getResponse("GET");
    		return query;
    	}	
    	
    	@Override
        protected void onPostExecute(DealQuery query) 
        {
    		// On success the deal is replaced, rendered, the promote flag is stored and the
    		// content is revealed; super.onPostExecute runs in every case.
    		if (checkResult(query)) 
    		{
    			DealQuery.Data data = query.getData();
    			deal = data.deal;
    			updateData();
    			
    			appSettings.setNewPromoteActivities(data.new_promote_acitivities);
    			sw.setVisibility(View.VISIBLE);
    			viewer.animate(500, 300);
    		}
    		
    		super.onPostExecute(query);
        }
    }
	
	private class RemoveFavoriteTask extends QueryTask <Void, Void, RemoveFavoriteBarQuery>
    {
        @Override
        protected RemoveFavoriteBarQuery doInBackground(Void... params)
        {
            // Uses the bar's id from the loaded deal, not the deal id.
            RemoveFavoriteBarQuery query = new RemoveFavoriteBarQuery(appSettings, deal.bar_id);
            query.getResponse();
            return query;
        }          

        @Override
        protected void onPostExecute(RemoveFavoriteBarQuery query)
        {
            // Only the success flag is checked here; on failure the flag and label keep their old
            // values.
            if (query.getData().success)
            {
                deal.bar_like_status = false;
                tvAddFavorite.setText(R.string.dealOne_AddToMyPlaces);
            }

            super.onPostExecute(query);
       }       
     }
	
	private class AddFavoriteTask extends QueryTask <Void, Void, AddFavoriteBarQuery>
    {
        @Override
        protected AddFavoriteBarQuery doInBackground(Void... params)
        {
            AddFavoriteBarQuery query = new AddFavoriteBarQuery(appSettings, deal.bar_id);
            query.getResponse();
            return query;
        }

        @Override
        protected void onPostExecute(AddFavoriteBarQuery query)
        {
            if (query.getData().success)
            {
                deal.bar_like_status = true;
                tvAddFavorite.setText(R.string.dealOne_AddToMyPlacesPressed);
            }

            super.onPostExecute(query);
       }       
     }
	
	private class SendWrongInfoTask extends QueryTask <Void, Void, EventWrongInfoQuery>
    {
		private int type;
		private String text;
		
		public SendWrongInfoTask(int type, String text) {
			super();
			this.type = type;
			this.text = text;
		}

		@Override
		protected EventWrongInfoQuery doInBackground(Void... params) {
			EventWrongInfoQuery query = new EventWrongInfoQuery(appSettings, id, type, text);
			query.getResponse();
			return query;
		}

		@Override
	    protected void onPostExecute(EventWrongInfoQuery query) {
	        
			// The confirmation box appears only when checkResult passes and the server reports
			// success; otherwise the user sees nothing from this method.
			if (checkResult(query)) {
	        	EventWrongInfoQuery.Data data = query.getData();
	        	if (data.success)
	        	{
	        		String title = getString(R.string.wrong_info_reply_header);
	        		String message = getString(R.string.wrong_info_reply_message);	        		
	        		CommonHelper.showMessageBox(DealActivity.this, title, message, false);
	        	}
	        }
	
	        super.onPostExecute(query);
	    }
		
	}
	
	private class TranslateTask extends QueryTask<Void, Void, TranslateEventQuery>
    {
    	@Override
    	protected TranslateEventQuery doInBackground(Void... params) 
    	{    		
    		// Asks for the device's default language, the same code updateData compares against.
    		TranslateEventQuery query = new TranslateEventQuery(appSettings, id, Locale.getDefault().getLanguage());
    		query.getResponse();
    		return query;
    	}
    	
    	@Override
        protected void onPostExecute(TranslateEventQuery query) 
        {
    		if (checkResult(query)) 
    		{
    			TranslateEventQuery.Data data = query.getData();
    			
    			// An empty translated field keeps the original text, so a partial translation
    			// replaces only what came back.
    			if (data.title.length() > 0)
    			{
    				deal.title = data.title;
    			}
    			
    			if (data.description.length() > 0)
    			{
    				deal.description = data.description;
    			}
    			
    			updateData();
    			// Hidden only after a success; if the request fails the button stays visible.
    			btnTranslate.setVisibility(View.GONE);
    		}
    		
    		super.onPostExecute(query);
        }
    }
	
	TwitterApp twitterApp;
	/**
	 * Called by TwitterApp after authorize; onComplete posts only if a token now exists, and
	 * errors are ignored.
	 */
	TwitterApp.TwDialogListener twitterListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {

			if (twitterApp.hasAccessToken() ) {
				
				StringBuilder sb = new StringBuilder(deal.title);
				sb.append(" @ ").append(deal.bar_name).append(". ").append(deal.share_url);
				
				new UpdateTwitterStatusTask().execute(sb.toString());
			}
		}

		@Override
		public void onError(String value) {						
		}
	};
	
	/**
	 * Posts the text through the shared twitterApp; any exception is printed and dropped, and the
	 * user gets no feedback either way.
	 */
	private class UpdateTwitterStatusTask extends QueryTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				twitterApp.updateStatus(params[0]);					
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}		
	}	

}
