/*
 * Shows one event whose integer id arrives in the "ID" intent extra: onCreate binds views and
 * click handlers, then LoadTask fetches the event in the background and hands it to updateData,
 * which fills every view. The event field is the shared state. Translation, favorite, will-go and
 * wrong-info tasks each run one query, change event or show a reply, then redraw only the views
 * they affect. Most click handlers read event directly, so they depend on the load having
 * succeeded. Login-gated actions use request codes, and a RESULT_OK for those codes reloads the
 * event.
 */
package com.valrato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.AddFavoriteBarQuery;
import com.valrato.query.EventQuery;
import com.valrato.query.EventWillGoQuery;
import com.valrato.query.EventWrongInfoQuery;
import com.valrato.query.RemoveFavoriteBarQuery;
import com.valrato.query.TranslateEventQuery;
import com.valrato.twitter.TwitterApp;
import com.valrato.twitter.TwitterApp.TwDialogListener;
import com.valrato.types.Event;
import com.valrato.types.Visitor;
import com.valrato.widgets.ImagesViewer;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Locale;

public class EventActivity extends BasicWithSNActivity {
	// Request codes for activity results
	private final static int LOGIN_REQUIED_FOR_FAVORITE = 0;
	/**
	 * Passed to checkLogin; onActivityResult treats both login codes the same way and reloads the
	 * event.
	 */
	private final static int LOGIN_REQUIED_FOR_WILL_GO = 1;
	/**
	 * Request code for SendWrongInfoActivity, whose result carries the free-text report.
	 */
	private final static int SEND_WRONG_INFO = 2;
	
	/**
	 * Stays -1 when the intent has no "ID" extra. Every query in this class is sent with this
	 * value.
	 */
	int id = -1;
	/**
	 * Null until LoadTask succeeds, then replaced on each reload. The tasks below change its
	 * fields in place, so the view always follows this object.
	 */
	Event event;
	
	private ScrollView sw;
	
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvShortDescription;
	private TextView tvPrice;
	private TextView tvDescription;
	private Button btnTranslate;
	
	private TextView tvBarTitle;
	private TextView tvBarAddress;
	private TextView tvAddFavorite;
	
	private LinearLayout llWillGo;
	WebImageView mWillGo1;
	WebImageView mWillGo2;
	WebImageView mWillGo3;
	WebImageView mWillGo4;
	TextView mWillGoCount;
	private WebImageView wivBarImage;
	RelativeLayout rlWillGoCount;
	private Button btnWillGo;
	
	private ImagesViewer viewer;
	
	// Twitter client used for sharing the event
	TwitterApp twitterApp;
	
	/**
	 * The base class receives the layout resource to inflate for this screen.
	 */
	public EventActivity() {
		super(R.layout.activity_event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept hidden until LoadTask has a valid event, so the user cannot tap handlers that read
		// the still-null event.
		sw = (ScrollView) findViewById(R.id.sv_drink);
		sw.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		id = intent.getIntExtra("ID", -1);
		
		viewer = (ImagesViewer) findViewById(R.id.viewer);
		
		tvTitle = (TextView) sw.findViewById(R.id.tv_title);
		tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		tvTime = (TextView) sw.findViewById(R.id.tv_time);
		tvTime.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		tvShortDescription = (TextView) sw.findViewById(R.id.tv_short_description);
		tvShortDescription.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		tvPrice = (TextView) sw.findViewById(R.id.tv_price);
		tvPrice.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		tvDescription = (TextView) sw.findViewById(R.id.tv_description);
		tvDescription.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		btnTranslate = (Button) findViewById(R.id.btn_show_translation);
		btnTranslate.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		// Hidden at first; updateData shows it only when the event's language differs from the
		// device language.
		btnTranslate.setVisibility(View.GONE);
		
		btnTranslate.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				new TranslateTask().execute();
			}
		});
		
		LinearLayout llShowOnMap = (LinearLayout) findViewById(R.id.ll_show_on_map);
		llShowOnMap.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent barOnMapIntent = new Intent(EventActivity.this, BarOnMapActivity.class);
				// The map screen gets the bar's name and coordinates as separate extras, not an
				// id.
				barOnMapIntent.putExtra("name", event.bar_name);
				barOnMapIntent.putExtra("lat", event.bar_location.getLatitude());
				barOnMapIntent.putExtra("lng", event.bar_location.getLongitude());
				
				startActivity(barOnMapIntent);
			}
		});
		
		TextView tvShowOnMap = (TextView) llShowOnMap.findViewById(R.id.tv_show_on_map);
		tvShowOnMap.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		TextView tvPlace = (TextView) findViewById(R.id.tv_place);
		tvPlace.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		tvBarTitle = (TextView) findViewById(R.id.tv_bar_title);
		tvBarTitle.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		tvBarAddress = (TextView) findViewById(R.id.tv_address);
		tvBarAddress.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		
		wivBarImage = (WebImageView) findViewById(R.id.iv_bar);
		wivBarImage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(EventActivity.this, BarActivity.class);
				// BarActivity receives its "ID" extra as a String, while this screen reads its own
				// "ID" as an int.
				intent.putExtra("ID", Integer.toString(event.bar_id));
				
				startActivity(intent);
			}
		});
		
		tvAddFavorite = (TextView) findViewById(R.id.tv_add_to_favorite);
		tvAddFavorite.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		tvAddFavorite.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// When checkLogin returns false, nothing is sent now. The event is reloaded after
				// the login activity returns RESULT_OK. bar_like_status picks the query that
				// toggles the current state.
				if (checkLogin(LOGIN_REQUIED_FOR_FAVORITE)) {
					if (event.bar_like_status) {
						new RemoveFavoriteTask().execute();
					} else {
						new AddFavoriteTask().execute();
					}
				}
			}
		});
		
		llWillGo = (LinearLayout) findViewById(R.id.ll_will_go);
		
		TextView tvWillGo = (TextView) llWillGo.findViewById(R.id.tv_will_go);
		tvWillGo.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		mWillGo1 = (WebImageView) llWillGo.findViewById(R.id.will_go_1);
		mWillGo1.setCircle(true);
		mWillGo1.setOnClickListener(onClickAvatar);
		mWillGo2 = (WebImageView) llWillGo.findViewById(R.id.will_go_2);
		mWillGo2.setCircle(true);
		mWillGo2.setOnClickListener(onClickAvatar);
		mWillGo3 = (WebImageView) llWillGo.findViewById(R.id.will_go_3);
		mWillGo3.setCircle(true);
		mWillGo3.setOnClickListener(onClickAvatar);
		mWillGo4 = (WebImageView) llWillGo.findViewById(R.id.will_go_4);
		mWillGo4.setCircle(true);
		mWillGo4.setOnClickListener(onClickAvatar);
		
		rlWillGoCount = (RelativeLayout) llWillGo.findViewById(R.id.rl_will_go_count);
		rlWillGoCount.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(EventActivity.this, VisitorsActivity.class);
				// The visitors list is keyed by this event's id, not by any loaded data.
				intent.putExtra("event_id", id);
				
				startActivity(intent);		
			}
		});
		// Hidden until updateWhoWillGo finds more than four visitors.
		rlWillGoCount.setVisibility(View.INVISIBLE);
		
		mWillGoCount = (TextView) rlWillGoCount.findViewById(R.id.tv_will_go_count);
		mWillGoCount.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		btnWillGo = (Button) findViewById(R.id.btn_will_go);
		btnWillGo.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnWillGo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (checkLogin(LOGIN_REQUIED_FOR_WILL_GO)) {
					// A will_go_status of 2 means the user is already going, the same value
					// updateData uses for the pressed label. The request therefore asks for the
					// opposite state: true to join, false to leave.
					boolean willGo = (event.will_go_status != 2);
					
					new WillGoTask(willGo).execute();
				}
			}
		});
		
		TextView tvShareTo = (TextView) findViewById(R.id.tv_share_to);
		tvShareTo.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		
		Button btnFacebook = (Button) findViewById(R.id.iv_facebook);
		btnFacebook.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// The shared title has the form "title @ bar name"; the full description goes as
				// the body.
				StringBuilder sbTitle = new StringBuilder(event.title);
				sbTitle.append(" @ ").append(event.bar_name);
				
				shareFacebook(sbTitle.toString(), event.description, event.share_url, null);
			}
		});
		
		Button btnTwitter = (Button) findViewById(R.id.iv_twitter);
		// Init twitter
		btnTwitter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Created lazily on the first tap. twitterListener resumes the share after
				// authorize completes.
				if (twitterApp == null) {
					twitterApp = new TwitterApp(EventActivity.this,
						getString(R.string.twitter_consumer_key),
						getString(R.string.twitter_consumer_secret),
						twitterListener);
				}
				
				if (twitterApp.hasAccessToken()) {
					// With title "Jazz Night" and bar "Blue Bar", the tweet reads "Jazz Night @
					// Blue Bar. " followed by the share URL.
					StringBuilder sbMessage = new StringBuilder(event.title);
					sbMessage.append(" @ ").append(event.bar_name).append(". ");
					sbMessage.append(event.share_url);
					
					new UpdateTwitterStatusTask().execute(sbMessage.toString());
				} else {
					twitterApp.authorize();
				}
			}
		});
		
		TextView tvWrongInfo = (TextView) findViewById(R.id.tv_wrong_info);
		tvWrongInfo.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		tvWrongInfo.setOnClickListener(new OnClickListener() {
	
			public void onClick(View v) {
				AlertDialog.Builder builder  = new AlertDialog.Builder(EventActivity.this);
			    builder.setTitle(R.string.wrong_info);
			    // Picking item 0, 1 or 2 sends report type which + 1 at once, with the text
			    // "no_text". Any other index opens the free-text form. When that form returns, the
			    // type sent is the item array's length, so with four items, picking index 3 is
			    // sent as type 4.
			    builder.setItems(R.array.event_wrong_info_items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            switch (which) {
			            default:
			            	Intent intent = new Intent(EventActivity.this, SendWrongInfoActivity.class);
			    			
			    			startActivityForResult(intent, SEND_WRONG_INFO);
						break;
						case 0:
						case 1:
						case 2:
							new SendWrongInfoTask(which + 1, "no_text").execute();
						}
			        }
			    });
				builder.setNegativeButton(R.string.dlg_btn_cancel, null);
				builder.create().show();
			}
		});
		
		new LoadTask().execute(id);
	}
	
	/**
	 * Each avatar's tag holds the user id that updateWhoWillGo stored for its slot. That id is
	 * passed to the profile screen as a String extra.
	 */
	private OnClickListener onClickAvatar = new OnClickListener() {
		
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("user_id", (String)v.getTag());
			intent.setClass(EventActivity.this, ProfileActivity.class);
			
			startActivity(intent);
		}
	};
	
	/**
	 * Fetches the event with a GET request. On success it stores the event, redraws the views,
	 * saves the promote-activity flag into appSettings, and only then reveals the content.
	 */
	private class LoadTask extends QueryTask<Integer, Void, EventQuery> {
		@Override
		protected EventQuery doInBackground(Integer... params) {
			EventQuery query = new EventQuery(appSettings, params[0]);
			query.getResponse("GET");
			return query;
		}

		@Override
		protected void onPostExecute(EventQuery result) {
			if (checkResult(result)) {
				final EventQuery.Data data = result.getData();
				
				event = data.event;
				updateData();
				appSettings.setNewPromoteActivities(data.new_promote_acitivities);
				sw.setVisibility(View.VISIBLE);
				viewer.animate(500, 300);
			}
			
			// Called whether or not checkResult passed, so the base task always finishes its own
			// post-processing.
			super.onPostExecute(result);
		}
	}
	
	private class TranslateTask extends QueryTask<Void, Void, TranslateEventQuery> {

		@Override
		protected TranslateEventQuery doInBackground(Void... params) {
			// The translation target is the device's language code, the same value updateData
			// compares against event.lang.
			TranslateEventQuery query = new TranslateEventQuery(appSettings, id, Locale.getDefault().getLanguage());
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(TranslateEventQuery result) {
			if (checkResult(result)) {
				final TranslateEventQuery.Data data = result.getData();
				
				// Only non-empty translated fields replace the loaded text. For example, a reply
				// with an empty title keeps the original title while still swapping the
				// descriptions.
				if (data.title.length() > 0) {
					event.title = data.title;
				}
				if (data.short_description.length() > 0) {
					event.short_description = data.short_description;
				}
				if (data.description.length() > 0) {
					event.description = data.description;
				}
				
				updateData();
				
				// Must come after updateData. Translation leaves event.lang unchanged, so
				// updateData would show the button again.
				btnTranslate.setVisibility(View.GONE);
			}
			
			super.onPostExecute(result);
		}
	}
	
    TwDialogListener twitterListener = new TwDialogListener() {
    	
		public void onError(String value) {
		}
		
		// Runs after authorization. It repeats the share only when a token is now present,
		// building the same message as the button handler.
		public void onComplete(String value) {
			if (twitterApp.hasAccessToken()) {
				StringBuilder sbMessage = new StringBuilder(event.title);
				sbMessage.append(" @ ").append(event.bar_name).append(". ");
				sbMessage.append(event.share_url);
				
				new UpdateTwitterStatusTask().execute(sbMessage.toString());
			}
		}
	};
	
    /**
     * Posts the status off the main thread. Any exception is printed and swallowed, and there is
     * no onPostExecute here, so the user sees no result either way.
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
    
    private class AddFavoriteTask extends QueryTask<Void, Void, AddFavoriteBarQuery> {
		
		@Override
		protected AddFavoriteBarQuery doInBackground(Void... params) {
			AddFavoriteBarQuery query = new AddFavoriteBarQuery(appSettings, event.bar_id);
			query.getResponse();
			
			return query;
		}

		@Override
		protected void onPostExecute(AddFavoriteBarQuery result) {
			// On success, the local flag and label switch to the liked state, so the next tap
			// takes the remove branch without reloading.
			if (result.getData().success) {
				event.bar_like_status = true;
				tvAddFavorite.setText(R.string.dealOne_AddToMyPlacesPressed);
			}
			
			super.onPostExecute(result);
		}
	}
    
    private class RemoveFavoriteTask extends QueryTask<Void, Void, RemoveFavoriteBarQuery> {

		@Override
		protected RemoveFavoriteBarQuery doInBackground(Void... params) {
			RemoveFavoriteBarQuery query = new RemoveFavoriteBarQuery(appSettings, event.bar_id);
			query.getResponse();
			
			return query;
		}

		@Override
		protected void onPostExecute(RemoveFavoriteBarQuery result) {
			// Mirrors AddFavoriteTask: it clears the flag so the next tap adds the bar again.
			if (result.getData().success) {
				event.bar_like_status = false;
				tvAddFavorite.setText(R.string.dealOne_AddToMyPlaces);
			}
			
			super.onPostExecute(result);
		}
    }
    
    /**
     * Carries the requested state into the query. On success, it updates the local attendee list
     * and count instead of reloading the event.
     */
    private class WillGoTask extends QueryTask<Void, Void, EventWillGoQuery> {
    	private boolean willGo = true;
    	
    	public WillGoTask(boolean willGo) {
			this.willGo = willGo;
    	}
    	
		@Override
		protected EventWillGoQuery doInBackground(Void... params) {
			EventWillGoQuery query = new EventWillGoQuery(appSettings, id, willGo);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(EventWillGoQuery result) {
			if (checkResult(result)) {
				final EventWillGoQuery.Data data = result.getData();
				
				if (data.success) {
					// Leaving sets status 1 and removes the first visitor whose id matches the
					// stored user id, then decrements the count. Joining sets status 2 and appends
					// a visitor built from the stored profile, then increments the count.
					if (!willGo) {
						event.will_go_status = 1;
						btnWillGo.setText(getString(R.string.eventOne_willgoButton));
						
						for (int i = 0; i < event.will_go_users.size(); i++) {
							if (event.will_go_users.get(i).id.equals(appSettings.getUserId())) {
								event.will_go_users.remove(i);
								break;
							}
						}
						event.will_go_count--;
					} else {
						event.will_go_status = 2;
						btnWillGo.setText(getString(R.string.eventOne_willgoButton_pressed));
						Visitor visitor = new Visitor();
						visitor.id = appSettings.getUserId();
						visitor.name = appSettings.getUserName();
						visitor.picture = appSettings.getUserAvatar();
						event.will_go_users.add(visitor);
						event.will_go_count++;
					}
					
					// Shows will_go_count here. updateWhoWillGo replaces it with the list size
					// when the list has more than four entries.
					mWillGoCount.setText(Integer.toString(event.will_go_count));
					updateWhoWillGo();
				}
			}
			
			super.onPostExecute(result);
		}
    }
    
    /**
     * Sends a wrong-info report for this event, with a numeric type and free text. Only a
     * successful reply shows a confirmation dialog.
     */
    private class SendWrongInfoTask extends QueryTask<Void, Void, EventWrongInfoQuery> {
    	private int type;
    	private String text;
    	
    	public SendWrongInfoTask(int type, String text) {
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
		protected void onPostExecute(EventWrongInfoQuery result) {
			if (checkResult(result)) {
				final EventWrongInfoQuery.Data data = result.getData();
				
				if (data.success) {
					String title = getString(R.string.wrong_info_reply_header);
					String message = getString(R.string.wrong_info_reply_message);
					CommonHelper.showMessageBox(EventActivity.this, title, message, false);
				}
			}
			
			super.onPostExecute(result);
		}
	}    
    
	/**
	 * Fills up to four avatar slots in list order and hides the whole block when will_go_count is
	 * zero or below. For example, six visitors show four avatars plus a badge reading 6, while two
	 * visitors show slots 1 and 2 with slots 3 and 4 invisible.
	 */
	private void updateWhoWillGo() {
		// A slot that the list doesn't fill shows no avatar, and the badge only shows with more than four.
		WebImageView[] slots = { mWillGo1, mWillGo2, mWillGo3, mWillGo4 };
		for (int i = 0; i < slots.length; i++)
			slots[i].setVisibility(i < event.will_go_users.size() ? View.VISIBLE : View.INVISIBLE);
		rlWillGoCount.setVisibility(View.INVISIBLE);
		if (event.will_go_count > 0) {
			llWillGo.setVisibility(View.VISIBLE);
			mWillGo1.setImageURL(event.will_go_users.get(0).picture);
			mWillGo1.setTag(event.will_go_users.get(0).id);
			
			if (event.will_go_users.size() > 1) {
				mWillGo2.setImageURL(event.will_go_users.get(1).picture);
				mWillGo2.setTag(event.will_go_users.get(1).id);
				
				if (event.will_go_users.size() > 2) {
					mWillGo3.setImageURL(event.will_go_users.get(2).picture);
					mWillGo3.setTag(event.will_go_users.get(2).id);
					
					if (event.will_go_users.size() > 3) {
						mWillGo4.setImageURL(event.will_go_users.get(3).picture);
						mWillGo4.setTag(event.will_go_users.get(3).id);
						
						if (event.will_go_users.size() > 4) {
							mWillGoCount.setText(String.valueOf(event.will_go_users.size()));
							rlWillGoCount.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else {
			llWillGo.setVisibility(View.GONE);
		}
	}
	
	private void updateData() {
		// Converts the heights below to pixels. For example, a height of 230 at a scaled density
		// of 2.0 gives a layout height of 460.
		final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		
		// picture_type selects the viewer height. Type 1 uses the stored full height when it is
		// positive, sizes the layout to match and shows the pull-down. Otherwise only the viewer's
		// own height is set to 480. Types 2 and 3 use fixed heights, and any other value leaves
		// the viewer unchanged.
		switch (event.picture_type) {
		case 1:
			if (appSettings.getFullHeight() > 0) {
				viewer.setHeight(appSettings.getFullHeight());
				viewer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (appSettings.getFullHeight() * scaledDensity)));
				viewer.showPullDown();
			} else {
				viewer.setHeight(480);
			}
			break;
		case 2:
			viewer.setHeight(230);
			viewer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (230 * scaledDensity)));
			break;
		case 3:
			viewer.setHeight(132);
			viewer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (132 * scaledDensity)));
			break;
		default:
			break;
		}
		
		// The viewer always gets a single item, the event picture.
		ArrayList<ImagesViewer.Item> items = new ArrayList<ImagesViewer.Item>();
		items.add(viewer.new Item(event.picture, false));
		viewer.setURLs(items);
		
		tvTitle.setText(event.title);
		tvTime.setText(CommonHelper.getDateTimeString(EventActivity.this, event.date_from, event.date_to, event.time_from, event.time_to));
		// The price line reads "<ticket label>: <price>" and is hidden when the price string is
		// empty.
		if (!event.price.isEmpty()) {
			StringBuilder eventPrice = new StringBuilder(getString(R.string.eventOne_ticket)).append(": ");
			eventPrice.append(event.price);
			tvPrice.setText(eventPrice.toString());
			tvPrice.setVisibility(View.VISIBLE);
		} else {
			tvPrice.setVisibility(View.GONE);
		}
		
		// This only ever shows the button. TranslateTask is what hides it.
		if (!event.lang.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			btnTranslate.setVisibility(View.VISIBLE);
		}
		
		// A short description that is null, or the literal text "null" in any case, hides the
		// field instead of displaying it.
		if (event.short_description != null && !event.short_description.equalsIgnoreCase("null")) {
			tvShortDescription.setText(event.short_description);
		} else {
			tvShortDescription.setVisibility(View.GONE);
		}
		tvDescription.setText(event.description);
		
		tvBarTitle.setText(event.bar_name);
		wivBarImage.setImageURL(event.bar_picture);
		tvBarAddress.setText(event.bar_address);
		
		if (event.bar_like_status) {
			tvAddFavorite.setText(R.string.dealOne_AddToMyPlacesPressed);
		} else {
			tvAddFavorite.setText(R.string.dealOne_AddToMyPlaces);
		}
		
		updateWhoWillGo();
		
		// Status 2 means going, matching the toggle in the will-go button handler.
		if (event.will_go_status == 2) {
			btnWillGo.setText(getString(R.string.eventOne_willgoButton_pressed));
		} else {
			btnWillGo.setText(getString(R.string.eventOne_willgoButton));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about_drink, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK is ignored. For the login codes, a reload refreshes
		// bar_like_status and will_go_status for the now logged-in user before the next tap.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOGIN_REQUIED_FOR_FAVORITE:
			case LOGIN_REQUIED_FOR_WILL_GO:
				new LoadTask().execute(id);
				
				break;
			case SEND_WRONG_INFO:
				String text = data.getStringExtra("text");
				// The "text" extra comes from SendWrongInfoActivity, and the type is the item
				// array's length as described at the dialog.
				new SendWrongInfoTask(getResources().getStringArray(R.array.event_wrong_info_items).length, text).execute();
				break;
			}
		}
	}
}
