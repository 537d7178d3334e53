/*
 * Shows the detail screen of one bar. onCreate wires the views and click handlers, then gets the
 * bar in one of two ways: from the local DataBase when AppSettings.offline is set, or through
 * LoadTask and BarQuery otherwise. Both paths end in updateData, which fills every view and stores
 * the Bar in the bar field that all later click handlers and tasks read. updateData also asks
 * MyLocationService for a position, and onGPSLocationLoad turns it into a distance label.
 * Background QueryTask subclasses handle favorites, translation, wrong-info reports and tweets,
 * and onActivityResult folds in the results of the child screens started with the request codes
 * below.
 */
package com.valrato.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.db.DataBase;
import com.valrato.helpers.CommonHelper;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.AddFavoriteBarQuery;
import com.valrato.query.BarQuery;
import com.valrato.query.BarWrongInfoQuery;
import com.valrato.query.RemoveFavoriteBarQuery;
import com.valrato.query.TranslateBarQuery;
import com.valrato.settings.AppSettings;
import com.valrato.twitter.TwitterApp;
import com.valrato.types.Bar;
import com.valrato.utils.location.IGPSLocationPostProcess;
import com.valrato.utils.location.MyLocationService;
import com.valrato.widgets.DealsViewer;
import com.valrato.widgets.EventsViewer;
import com.valrato.widgets.ImagesViewer;
import com.valrato.widgets.LikeBarDialog;
import com.valrato.widgets.ShareDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements ShareDialog.Listener with empty callbacks, and implements IGPSLocationPostProcess so
 * that MyLocationService can deliver the device location back to onGPSLocationLoad.
 */
public class BarActivity extends BasicWithSNActivity implements ShareDialog.Listener, IGPSLocationPostProcess {
    /**
     * Stays null until updateData runs and is replaced whole on each load. Every click handler
     * that dereferences it therefore needs a completed load first.
     */
    private Bar bar;
    /**
     * Bar id taken from the "ID" intent extra. It is passed as a string to the server queries and
     * parsed with Integer.valueOf or parseInt for the local DataBase calls, so a non-numeric value
     * throws NumberFormatException there.
     */
    private String ID;
    /**
     * Share action requested by the caller: 1 shares to Facebook and 2 tweets once the first
     * successful load finishes. LoadTask resets it to 0 so that later reloads, such as the one
     * after login, do not share again.
     */
    private int need_to_share = 0;

    /**
     * Request codes for startActivityForResult and checkLogin. They must stay distinct because
     * onActivityResult switches on them.
     */
    private final static int SEND_WRONG_INFO = 9;
    private final static int ADD_COMMENT = 10;
    private final static int SHOW_COMMENTS = 11;
    private final static int LOGIN_REQUIED_FOR_FAVORITE = 16;

    private TextView tvDistance;
    private LinearLayout llDistance;
    private LinearLayout llWeekday;

    private TextView mBarInfo;
    TwitterApp twitterApp;
    private TextView mBarStyle;
    private LinearLayout llCocktail;
    private Button btnLike;
    private RelativeLayout rlLikeCount;
    private TextView tvReviews;
    private RelativeLayout rlReviewsCount;
    private TextView tvReviewsCount;
    private TextView tvLikeCount;
    private TextView mBarAddress;
    private Button btnCall;
    private Button btnTranslate;
    private TextView mBarStatus;
    private TextView mWorkingTime1;
    private TextView mWorkingTime2;
    private TextView mThisIsToday;
    ScrollView mScrollView;
    private TextView mWeekDay;
    /**
     * Copies of bar.lat and bar.lng set in updateData. The show-on-map handler reads them.
     */
    private double lat;
    private double lng;
    private String[] pictures;
    ImagesViewer viewer;
    /**
     * Reused across loads. updateData clears it before adding the current picture list, so a
     * reload does not append duplicates.
     */
    ArrayList<ImagesViewer.Item> arrUrlPictures = new ArrayList<>();
    private TextView tvCocktailName;
    private TextView tvCocktailDesc;
    /**
     * bar.info with leading tags and whitespace removed. This is the text that the about view
     * shows.
     */
    private String info;
    private EventsViewer eventsViewer;
    private DealsViewer dealsViewer;

    public BarActivity() {
        super(R.layout.activity_bar);
    }

    @Override
    @SuppressLint("CutPasteId")
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before any findViewById below, so the layout passed to the constructor is in place
        // when the views are looked up.
        super.onCreate(savedInstanceState);

        // The wrong-info button is built in code rather than in the layout. It is added to the top
        // navigation bar, right-aligned and vertically centered.
        ImageButton btnWrongInfo = new ImageButton(this);
        btnWrongInfo.setBackgroundResource(R.drawable.button_wrong_info);
        btnWrongInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BarActivity.this);
                builder.setTitle(R.string.wrong_info_title);
                builder.setItems(R.array.bar_wrong_info_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // List items 0 to 4 are sent at once as report types 1 to 5 with the
                        // placeholder text "no_text". Any later item opens SendWrongInfoActivity
                        // for free text, and onActivityResult sends that text as type 5.
                        switch (which) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                new SendInfoTask(which + 1, "no_text").execute();
                                break;
                            default:
                                startActivityForResult(new Intent(BarActivity.this, SendWrongInfoActivity.class), SEND_WRONG_INFO);
                                break;
                        }
                    }
                });
                builder.setNegativeButton(R.string.dlg_btn_cancel, null);
                builder.create().show();
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnWrongInfo.setLayoutParams(lp);
        RelativeLayout rlNavigationTop = (RelativeLayout) this.findViewById(R.id.rl_navigation);
        rlNavigationTop.addView(btnWrongInfo);

        mScrollView = (ScrollView) findViewById(R.id.scrollView1);
        // Hidden until updateData has filled the views, so a half-empty screen is not shown while
        // LoadTask is running.
        mScrollView.setVisibility(View.GONE);

        ID = getIntent().getStringExtra("ID");
        need_to_share = getIntent().getIntExtra("share", 0);

        TextView tvShowOnMap = (TextView) findViewById(R.id.tv_show_on_map);
        tvShowOnMap.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        tvShowOnMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BarActivity.this, BarOnMapActivity.class);
                intent.putExtra("name", bar.name);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                startActivity(intent);
            }
        });

        viewer = (ImagesViewer) findViewById(R.id.viewer);
        // Sets the header gallery's height, caption size and caption offset. The caption text
        // itself is set per bar in updateData.
        viewer.setHeight(210);
        viewer.setCaptionSize(20);
        viewer.setCaptionOffset(15);
        viewer.showBacklight();

        llDistance = (LinearLayout) findViewById(R.id.ll_distance);
        tvDistance = (TextView) llDistance.findViewById(R.id.tv_distance);
        tvDistance.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        llWeekday = (LinearLayout) findViewById(R.id.ll_weekday);
        llWeekday.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showWeekdayDialog(BarActivity.this);
            }
        });

        TextView tvWorkingHours = (TextView) findViewById(R.id.tv_working_hours);
        tvWorkingHours.setTypeface(TypefaceManager.typefaceProximaNovaLight);

        TextView tvStupidDescription = (TextView) findViewById(R.id.tv_stupid_description);
        tvStupidDescription.setTypeface(TypefaceManager.typefaceProximaNovaLight);

        LinearLayout llBarHeading = (LinearLayout) findViewById(R.id.include_about_heading);
        TextView tvTitle = (TextView) llBarHeading.findViewById(R.id.tv_title);
        tvTitle.setTypeface(TypefaceManager.typefaceProximaNovaLight);
        tvTitle.setText(getString(R.string.about_bar));

        LinearLayout llBarInfo = (LinearLayout) findViewById(R.id.include_about_text);
        mBarStyle = (TextView) findViewById(R.id.tv_bar_style);
        mBarStyle.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        mBarInfo = (TextView) llBarInfo.findViewById(R.id.tv_text);
        mBarInfo.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        // A limit this large effectively lets the about text grow to its full length.
        mBarInfo.setMaxLines(999);

        llCocktail = (LinearLayout) findViewById(R.id.ll_signature_cocktail);

        // Hidden here; updateData shows the block only when the bar has a cocktail id or a
        // cocktail name.
        llCocktail.setVisibility(View.GONE);
        llCocktail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only cocktails with a positive id open CocktailActivity. A cocktail that has
                // just a name is displayed but the click does nothing.
                if (bar.cocktail_id > 0) {
                    Intent intent = new Intent(BarActivity.this, CocktailActivity.class);
                    intent.putExtra("ID", bar.cocktail_id);
                    startActivity(intent);
                }
            }

        });
        TextView tvSignatureCocktail = (TextView) findViewById(R.id.tv_signature_cocktail);
        tvSignatureCocktail.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        tvCocktailName = (TextView) findViewById(R.id.tv_cocktail_name);
        tvCocktailName.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        tvCocktailDesc = (TextView) findViewById(R.id.tv_cocktail_desc);
        tvCocktailDesc.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        tvCocktailDesc.setMaxLines(99);

        RelativeLayout rlReviews = (RelativeLayout) findViewById(R.id.rl_reviews);
        rlReviews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("bar_id", bar.id);
                intent.putExtra("bar_name", bar.name);

                // With no reviews yet the user goes straight to AddCommentActivity (ADD_COMMENT);
                // otherwise the list opens (SHOW_COMMENTS). onActivityResult adjusts the review
                // count differently for each.
                if (bar.reviews_count == 0) {
                    intent.setClass(BarActivity.this, AddCommentActivity.class);
                    startActivityForResult(intent, ADD_COMMENT);
                } else {
                    intent.setClass(BarActivity.this, CommentsActivity.class);
                    startActivityForResult(intent, SHOW_COMMENTS);
                }
            }

        });

        tvReviews = (TextView) rlReviews.findViewById(R.id.tv_reviews);
        tvReviews.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        rlReviewsCount = (RelativeLayout) rlReviews.findViewById(R.id.rl_reviews_count);
        // INVISIBLE rather than GONE, so the layout keeps its space while the count is unknown.
        rlReviewsCount.setVisibility(View.INVISIBLE);

        tvReviewsCount = (TextView) rlReviewsCount.findViewById(R.id.tv_reviews_count);
        tvReviewsCount.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        RelativeLayout rlLike = (RelativeLayout) findViewById(R.id.rl_like);
        btnLike = (Button) rlLike.findViewById(R.id.btn_like);
        btnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips before anything is sent, as instant feedback. The favorite
                // tasks set the final state from the server reply, and a cancelled login clears it
                // in onActivityResult.
                btnLike.setSelected(!btnLike.isSelected());
                // When checkLogin returns false nothing is sent. The request code brings the login
                // result back to onActivityResult, which reloads the bar on success or clears the
                // button otherwise.
                if (!checkLogin(LOGIN_REQUIED_FOR_FAVORITE))
                    return;
                // The current bar.favorite value chooses between adding and removing. The tasks
                // flip that flag only after the server reports success.
                if (!bar.favorite) {
                    new AddFavoriteTask().execute();
                } else {
                    new RemoveFavoriteTask().execute();
                }
            }
        });

        rlLikeCount = (RelativeLayout) rlLike.findViewById(R.id.rl_like_count);
        rlLikeCount.setVisibility(View.INVISIBLE);

        tvLikeCount = (TextView) rlLikeCount.findViewById(R.id.tv_like_count);
        tvLikeCount.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        LinearLayout llReadMore = (LinearLayout) llBarInfo.findViewById(R.id.ll_read_more);
        llReadMore.setVisibility(View.GONE);

        mBarAddress = (TextView) findViewById(R.id.tv_address);
        mBarAddress.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        mBarStatus = (TextView) findViewById(R.id.tv_status);
        mBarStatus.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        mWorkingTime1 = (TextView) findViewById(R.id.tv_working_time_1);
        mWorkingTime1.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        mWorkingTime2 = (TextView) findViewById(R.id.tv_working_time_2);
        mWorkingTime2.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        mWeekDay = (TextView) findViewById(R.id.tv_weekday);
        mWeekDay.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        mThisIsToday = (TextView) findViewById(R.id.tv_this_is_today);
        mThisIsToday.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        btnCall = (Button) findViewById(R.id.btn_call);
        btnCall.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        btnCall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Dials whatever text the button shows, which updateData sets from bar.phone.
                // ACTION_CALL places the call directly instead of opening the dialer.
                intent.setData(Uri.parse("tel:" + btnCall.getText().toString()));
                startActivity(intent);
            }

        });

        btnTranslate = (Button) findViewById(R.id.btn_show_translation);
        // The translate button exists only when AppSettings.needTranslate is set. TranslateTask
        // hides it again after one successful translation.
        if (!AppSettings.needTranslate)
            btnTranslate.setVisibility(View.GONE);
        else {
            btnTranslate.setTypeface(TypefaceManager.typefaceProximaNovaBold);
            btnTranslate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TranslateTask().execute();
                }

            });
        }

        TextView tvShareTo = (TextView) findViewById(R.id.tv_share_to);
        tvShareTo.setTypeface(TypefaceManager.typefaceProximaNovaBold);

        Button ivFacebook = (Button) findViewById(R.id.iv_facebook);
        ivFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the first picture URL, or null when the bar has no pictures.
                shareFacebook(bar.name, bar.info, bar.shareURL, bar.picList.isEmpty() ? null : bar.picList.get(0));
            }
        });

        Button ivTwitter = (Button) findViewById(R.id.iv_twitter);
        ivTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // TwitterApp is created lazily and reused. If there is no token, authorize() runs
                // and twitterListener.onComplete sends the same tweet afterwards, so both paths
                // end in one UpdateTwitterStatusTask.
                if (twitterApp == null)
                    twitterApp = new TwitterApp(BarActivity.this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret), twitterListener);

                // If token already exists, then send a tweet
                if (twitterApp.hasAccessToken()) {
                    new UpdateTwitterStatusTask().execute(new String[] { getString(R.string.share_text_bar_twitter) + ". " + bar.shareURL });
                } else {
                    twitterApp.authorize(); // Authorize if token is not present
                }
            }
        });

        TextView tvWrongInfo = (TextView) findViewById(R.id.tv_wrong_info);
        tvWrongInfo.setTypeface(TypefaceManager.typefaceProximaNovaRegular);

        eventsViewer = (EventsViewer) findViewById(R.id.events_viewer);
        eventsViewer.setVisibility(View.GONE);
        // The index reported by the viewer points into bar.events, the same list that updateData
        // handed to setEvents.
        eventsViewer.setListener(new EventsViewer.Listener() {
            @Override
            public void onClick(int ind) {
                Intent intent = new Intent(BarActivity.this, EventActivity.class);
                intent.putExtra("ID", bar.events.get(ind).id);
                startActivity(intent);
            }
        });

        dealsViewer = (DealsViewer) findViewById(R.id.deals_viewer);
        dealsViewer.setVisibility(View.GONE);
        dealsViewer.setListener(new DealsViewer.Listener() {
            @Override
            public void onClick(int ind) {
                Intent intent = new Intent(BarActivity.this, DealActivity.class);
                intent.putExtra("ID", bar.deals.get(ind).id);
                startActivity(intent);
            }
        });

        // Offline mode shows a grayscale screen filled from the local store and hides every
        // control that needs the network.
        if (AppSettings.offline) {
            LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);

            // grayscale copy of the content background
            Drawable d = llContent.getBackground().mutate().getConstantState().newDrawable();
            // A ColorMatrix with saturation 0 maps every color to gray. The filter goes on a new
            // drawable built from the mutated background's constant state, so the shared resource
            // drawable used elsewhere is not tinted.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter cmf = new ColorMatrixColorFilter(cm);
            d.setColorFilter(cmf);
            llContent.setBackgroundDrawable(d);

            // Reads the bar synchronously from the local store by its numeric id and fills the
            // views at once, without LoadTask. Only bars saved by AddFavoriteTask are in that
            // store.
            DataBase db = new DataBase(this);
            Bar bar = db.getBarById(Integer.valueOf(ID));
            updateData(bar);
            db.close();

            // The status pane, map link, buttons, translation and share blocks all rely on server
            // data or actions, so they are removed in offline mode.
            LinearLayout llStatusPane = (LinearLayout) findViewById(R.id.ll_status_pane);
            llStatusPane.setVisibility(View.GONE);
            tvShowOnMap.setVisibility(View.INVISIBLE);
            LinearLayout llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
            llButtons.setVisibility(View.GONE);

            LinearLayout llIncludeTranslate = (LinearLayout) findViewById(R.id.include_translate);
            llIncludeTranslate.setVisibility(View.GONE);
            LinearLayout llIncludeShare = (LinearLayout) findViewById(R.id.ll_share);
            llIncludeShare.setVisibility(View.GONE);

            ImageView ivArrowWrongInfo = (ImageView) findViewById(R.id.iv_arrow_wrong_info);
            ivArrowWrongInfo.setVisibility(View.INVISIBLE);

            // Reuses the wrong-info label as a centered offline notice. Its arrow is hidden so it
            // no longer looks clickable.
            tvWrongInfo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvWrongInfo.setText(R.string.offline_mode);
        } else {
            // Online, the label opens a dialog whose positive button opens an external web page in
            // the browser; the negative button just cancels.
            tvWrongInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BarActivity.this);
                    builder.setTitle(R.string.barownermessage);
                    builder.setPositiveButton(R.string.eventslistaddbutton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://www.nightlife.example/barkeeper.html"));
                            startActivity(i);
                        }
                    });

                    builder.setNegativeButton(R.string.eventslistaddcancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            // Started last, after every listener is attached. Its onPostExecute calls updateData
            // on the UI thread.
            new LoadTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_bar, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    /**
     * Stores the given bar and pushes every field into the views. It is called from the offline
     * path and from each LoadTask, including the reload after login, so each branch sets both the
     * shown and the hidden state of its view.
     */
    private void updateData(Bar bar2) {
        bar = bar2;
        // Distance stays hidden until onGPSLocationLoad receives a location closer than 50 km;
        // this activity is passed as the callback target.
        llDistance.setVisibility(View.INVISIBLE);
        MyLocationService.getInstance(this).checkLocation(this, this);

        viewer.setCaption(bar.name);
        arrUrlPictures.clear();
        // Each picture URL is wrapped in a viewer Item in list order. setURLs then replaces the
        // gallery contents.
        for (String s : bar.picList)
            arrUrlPictures.add(viewer.new Item(s, false));
        viewer.setURLs(arrUrlPictures);

        // A positive count switches the label and shows a badge formatted by
        // CommonHelper.getMnemonicCount. Zero restores the alternate label and hides the badge.
        if (bar.reviews_count > 0) {
            tvReviews.setText(R.string.bar_user_reviews);
            rlReviewsCount.setVisibility(View.VISIBLE);
            tvReviewsCount.setText(CommonHelper.getMnemonicCount(bar.reviews_count));
        } else {
            tvReviews.setText(R.string.BarViewController_comentsAdnPhotosButton);
            rlReviewsCount.setVisibility(View.INVISIBLE);
        }

        if (bar.favorite)
            btnLike.setSelected(true);
        else
            btnLike.setSelected(false);

        if (bar.follow_count > 0) {
            tvLikeCount.setText(CommonHelper.getMnemonicCount(bar.follow_count));
            rlLikeCount.setVisibility(View.VISIBLE);
        } else
            rlLikeCount.setVisibility(View.INVISIBLE);

        btnCall.setText(bar.phone);

        pictures = new String[bar.picList.size()];
        pictures = bar.picList.toArray(pictures);

        // Builds a bold label followed by the type names, each preceded by a space for the first
        // and a comma for the rest. For types Pub and Lounge the result is "<b>label</b> Pub,
        // Lounge"; with no types only the bold label remains.
        String style = "<b>" + getString(R.string.type_of_bar) + "</b>";
        for (int i = 0; i < bar.types.size(); i++) {
            if (i == 0)
                style += " ";
            else
                style += ", ";
            style += bar.types.get(i).name;
        }

        mBarStyle.setText(Html.fromHtml(style));

        // Calls isEmpty on cocktail_name, so the name must be non-null. A linked cocktail (id
        // greater than 0) gets a highlight color to suggest it can be tapped; a name-only one is
        // black.
        if ((bar.cocktail_id > 0) || (!bar.cocktail_name.isEmpty())) {
            llCocktail.setVisibility(View.VISIBLE);
            tvCocktailName.setText(bar.cocktail_name + ": ");
            tvCocktailDesc.setText(bar.cocktail_desc);

            if (bar.cocktail_id > 0)
                tvCocktailName.setTextColor(Color.parseColor("#FF32C7FF"));
            else
                tvCocktailName.setTextColor(Color.BLACK);
        } else
            llCocktail.setVisibility(View.GONE);

        info = bar.info;
        // Removes leading tags and whitespace so the text starts at its first visible character.
        // For example, "<p>\n <br/>Hi" becomes "Hi". A tag is dropped only when its closing '>' is
        // found; without one the text stays as it is from there. An empty info hides the view.
        if (bar.info.length() >= 1) {
            // strip leading tags and whitespace
            while (info.length() > 0) {
                if ((info.charAt(0)) == '<') {
                    int pos = 1;
                    while ((pos < info.length()) && (info.charAt(pos) != '>'))
                        pos++;
                    // A '<' with no closing '>' stops the stripping loop, leaving the rest
                    // untouched. Note that input such as "<br/>" strips to an empty string while
                    // the view stays visible.
                    if (pos < info.length())
                        info = info.substring(pos + 1);
                    else
                        break;
                } else if (info.charAt(0) == '\r')
                    info = info.substring(1);
                else if (info.charAt(0) == '\n')
                    info = info.substring(1);
                else if (info.charAt(0) == '\t')
                    info = info.substring(1);
                else if (info.charAt(0) == ' ')
                    info = info.substring(1);
                else
                    break;
            }

            // Html.fromHtml renders any tags left after the stripping.
            mBarInfo.setText(Html.fromHtml(info));
        } else
            mBarInfo.setVisibility(View.GONE);

        mBarAddress.setText(Html.fromHtml(bar.address));

        // Any status not listed leaves the label with its previous text.
        switch (bar.status) {
            case Closed_Today:
                mBarStatus.setText(R.string.closed_today);
                break;
            case Opened_Tonight:
                mBarStatus.setText(R.string.opened_tonight);
                break;
            case Opened_Today:
                mBarStatus.setText(R.string.opened_today);
                break;
            default:
                break;
        }

        lat = bar.lat;
        lng = bar.lng;

        // Shown only now that every field above is filled.
        mScrollView.setVisibility(View.VISIBLE);

        // Starts with bar.workingDay, the index the data marks as today, so the "this is today"
        // label is visible at first.
        updateWorkingTime(bar.workingDay);

        // Events and deals are skipped offline. There they stay GONE, as set in onCreate.
        if (!AppSettings.offline) {
            if (bar.events.size() > 0) {
                eventsViewer.setVisibility(View.VISIBLE);
                eventsViewer.setEvents(bar.events);
            } else
                eventsViewer.setVisibility(View.GONE);

            if (bar.deals.size() > 0) {
                dealsViewer.setVisibility(View.VISIBLE);
                dealsViewer.setDeals(bar.deals);
            } else
                dealsViewer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case SEND_WRONG_INFO:
                    // Free text from SendWrongInfoActivity is sent as report type 5, the same type
                    // as the last preset item.
                    String text = data.getStringExtra("text");
                    new SendInfoTask(5, text).execute();
                    break;
                case ADD_COMMENT:
                    // Without a user id only a confirmation message appears. With one, the review
                    // count is raised locally by 1 and shown as a plain integer rather than
                    // through getMnemonicCount.
                    if (appSettings.getUserId().isEmpty())
                        CommonHelper.showMessageBox(this, "", getString(R.string.information_sent), false);
                    else {
                        bar.reviews_count++;
                        tvReviewsCount.setText(Integer.toString(bar.reviews_count));
                        rlReviewsCount.setVisibility(View.VISIBLE);
                    }

                    // When the child screen returns extras, the new comment is shared to Facebook
                    // using its share URL, bar name, text and picture URL.
                    if (data != null) {
                        String shareUrl = data.getStringExtra("share_url");
                        String barName = data.getStringExtra("bar_name");
                        String comment = data.getStringExtra("comment");
                        String pictureUrl = data.getStringExtra("picture_url");

                        shareFacebook(barName, comment, shareUrl, pictureUrl);
                    }
                    break;

                case SHOW_COMMENTS:
                    // Adds the number of comments posted in CommentsActivity; for example, 3
                    // reviews plus a returned count of 2 shows 5. A count of 0 or a missing user
                    // id changes nothing.
                    if (!appSettings.getUserId().isEmpty()) {
                        int count = data.getIntExtra("count", 0);
                        if (count > 0) {
                            bar.reviews_count += count;
                            tvReviewsCount.setText(Integer.toString(bar.reviews_count));
                            rlReviewsCount.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case LOGIN_REQUIED_FOR_FAVORITE:
                    // After a successful login the bar is reloaded. updateData then sets the like
                    // button from the server's favorite flag, replacing the optimistic toggle.
                    new LoadTask().execute();
                    break;
                default:
                    break;
            }
        else {
            switch (requestCode) {
                case LOGIN_REQUIED_FOR_FAVORITE:
                    // The login was cancelled, so the selection flipped optimistically in the like
                    // handler is cleared.
                    btnLike.setSelected(false);
                    break;
            }
        }
    }

    /**
     * day is 0 for Sunday through 6 for Saturday and indexes both working-time lists. A first-list
     * entry that is null or the string "null" hides its line, while the second line is always set.
     */
    private void updateWorkingTime(int day) {
        if ((bar.workingTimeList1.get(day) == null) || (bar.workingTimeList1.get(day).equalsIgnoreCase("null")))
            mWorkingTime1.setVisibility(View.GONE);
        else {
            mWorkingTime1.setVisibility(View.VISIBLE);
            mWorkingTime1.setText(CommonHelper.getWorkingTime(bar.workingTimeList1.get(day)));
        }
        mWorkingTime2.setText(CommonHelper.getWorkingTime(bar.workingTimeList2.get(day)));

        switch (day) {
            case 0:
                mWeekDay.setText(R.string.sunday);
                break;
            case 1:
                mWeekDay.setText(R.string.monday);
                break;
            case 2:
                mWeekDay.setText(R.string.tuesday);
                break;
            case 3:
                mWeekDay.setText(R.string.wednesday);
                break;
            case 4:
                mWeekDay.setText(R.string.thursday);
                break;
            case 5:
                mWeekDay.setText(R.string.friday);
                break;
            case 6:
                mWeekDay.setText(R.string.saturday);
                break;
            default:
                break;
        }
        // The "this is today" label appears only when the chosen day equals bar.workingDay.
        if (bar.workingDay == day)
            mThisIsToday.setVisibility(View.VISIBLE);
        else
            mThisIsToday.setVisibility(View.GONE);
    }

    /**
     * Builds a dialog with seven buttons, Sunday to Saturday. Each one calls updateWorkingTime
     * with its index 0 to 6 and then dismisses. Only the hours view changes; bar.workingDay is
     * untouched.
     */
    public void showWeekdayDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.select_weekday));
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        Button b = new Button(context);
        b.setText(context.getString(R.string.sunday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(0);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        b = new Button(context);
        b.setText(context.getString(R.string.monday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(1);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        b = new Button(context);
        b.setText(context.getString(R.string.tuesday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(2);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        b = new Button(context);
        b.setText(context.getString(R.string.wednesday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(3);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        b = new Button(context);
        b.setText(context.getString(R.string.thursday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(4);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        b = new Button(context);
        b.setText(context.getString(R.string.friday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(5);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        b = new Button(context);
        b.setText(context.getString(R.string.saturday));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingTime(6);
                dialog.dismiss();
            }
        });
        ll.addView(b);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Both ShareDialog.Listener callbacks are empty.
     */
    @Override
    public void onPressYes() {
    }

    /**
     * onComplete runs after TwitterApp authorization and tweets only if a token is now present.
     * Errors are ignored.
     */
    TwitterApp.TwDialogListener twitterListener = new TwitterApp.TwDialogListener() {

        @Override
        public void onError(String value) {

        }

        @Override
        public void onComplete(String value) {

            if (twitterApp.hasAccessToken())
                new UpdateTwitterStatusTask().execute(new String[] { getString(R.string.share_text_bar_twitter) + ". " + bar.shareURL });
        }
    };

    @Override
    public void onPressLater() {
    }

    /**
     * Adapter over bitmaps held in the order addPic added them, building an image view per
     * position for a Gallery.
     */
    public class PicAdapter extends BaseAdapter {

        int defaultItemBackground;
        private Context galleryContext;
        private ArrayList<Bitmap> imageBitmaps;

        public PicAdapter(Context c) {
            // instantiate context
            galleryContext = c;
            // create bitmap array
            imageBitmaps = new ArrayList<Bitmap>();
            // retrieve styling attributes
            TypedArray styleAttrs = galleryContext.obtainStyledAttributes(R.styleable.PicGallery);
            // retrieve background value
            defaultItemBackground = styleAttrs.getResourceId(0, 0);
            // return array to reusable state
            styleAttrs.recycle();
        }

        // return number of data items
        public int getCount() {
            return imageBitmaps.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the bitmap; getPic gives the bitmap.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is built on every call and convertView is ignored. With more than one
         * picture the width becomes 90% of the screen and the height half of that, since sw * w is
         * 0.9 * screen width; for example, 1080 px gives 972 by 486. A single picture keeps
         * default params and gets zero padding.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(galleryContext);
            imageView.setImageBitmap(imageBitmaps.get(position));
            int w = imageBitmaps.get(position).getWidth();
            // scale

            if (imageBitmaps.size() > 1) {
                float sw = CommonHelper.getScreenWidth() * 0.9f / w;
                imageView.setLayoutParams(new Gallery.LayoutParams((int) (sw * w), (int) ((sw * w) / 2.0f)));
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // set default gallery item background
            imageView.setBackgroundResource(defaultItemBackground);

            if (imageBitmaps.size() == 1)
                imageView.setPadding(0, 0, 0, 0);

            return imageView;
        }

        public void clear() {
            imageBitmaps.clear();
        }

        public void addPic(Bitmap newPic) {
            imageBitmaps.add(newPic);
        }

        public Bitmap getPic(int posn) {
            return imageBitmaps.get(posn);
        }
    }

    /**
     * Fetches the bar by ID with a GET in the background. On the UI thread, a result that passes
     * checkResult fills the screen and then runs any share that need_to_share requested, once.
     */
    private class LoadTask extends BasicActivity.QueryTask<Void, Void, BarQuery> {
        @Override
        protected BarQuery doInBackground(Void... params) {
            BarQuery query = new BarQuery(appSettings, ID);
            query.getResponse("GET");

            return query;
        }

        @Override
        protected void onPostExecute(BarQuery query) {
            if (checkResult(query)) {
                updateData(query.getData().bar);
                if (need_to_share == 1) {
                    shareFacebook(bar.name, bar.info, bar.shareURL, bar.picList.isEmpty() ? null : bar.picList.get(0));
                } else if (need_to_share == 2) {
                    if (twitterApp == null)
                        twitterApp = new TwitterApp(BarActivity.this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret),
                                twitterListener);

                    // If token already exists, then send a tweet
                    if (twitterApp.hasAccessToken()) {
                        new UpdateTwitterStatusTask().execute(new String[] { getString(R.string.share_text_bar_twitter) + ". " + bar.shareURL });
                    } else {
                        twitterApp.authorize(); // Authorize if token is not present
                    }
                }
                need_to_share = 0;
            }

            super.onPostExecute(query);
        }
    }

    /**
     * Sends ID and the device language code, for example "de". On success the about view gets the
     * plain translated text, without Html.fromHtml, and the button is hidden so the request is not
     * repeated.
     */
    private class TranslateTask extends BasicActivity.QueryTask<Void, Void, TranslateBarQuery> {
        @Override
        protected TranslateBarQuery doInBackground(Void... params) {
            TranslateBarQuery query = new TranslateBarQuery(appSettings, ID, Locale.getDefault().getLanguage());
            query.getResponse();

            return query;
        }

        @Override
        protected void onPostExecute(TranslateBarQuery query) {
            if (checkResult(query)) {
                TranslateBarQuery.Data data = query.getData();

                mBarInfo.setText(data.text);

                btnTranslate.setVisibility(View.GONE);
            }

            super.onPostExecute(query);
        }
    }

    /**
     * Reads getData().success directly, without checkResult. On success it clears the favorite,
     * lowers the count (from 1 to 0 hides the badge) and removes the bar from the local store that
     * offline mode reads. On failure the like button is selected again.
     */
    private class RemoveFavoriteTask extends BasicActivity.QueryTask<Void, Void, RemoveFavoriteBarQuery> {

        @Override
        protected RemoveFavoriteBarQuery doInBackground(Void... params) {
            RemoveFavoriteBarQuery query = new RemoveFavoriteBarQuery(appSettings, bar.id);
            query.getResponse();

            return query;
        }

        @Override
        protected void onPostExecute(RemoveFavoriteBarQuery query) {
            if (query.getData().success) {
                bar.favorite = false;
                bar.follow_count--;
                btnLike.setSelected(false);
                if (bar.follow_count > 0) {
                    tvLikeCount.setText(Integer.toString(bar.follow_count));
                } else {
                    rlLikeCount.setVisibility(View.INVISIBLE);
                }
                DataBase db = new DataBase(BarActivity.this);
                db.deleteBar(Integer.parseInt(ID));
                db.close();

            } else {
                btnLike.setSelected(true);
            }
            super.onPostExecute(query);
        }
    }

    /**
     * On success it marks the bar as a favorite, raises and shows the count, saves the current bar
     * to the local store for offline use, and offers LikeBarDialog; its yes button opens
     * AddCommentActivity under ADD_COMMENT. On failure the like button is cleared.
     */
    private class AddFavoriteTask extends BasicActivity.QueryTask<Void, Void, AddFavoriteBarQuery> {

        @Override
        protected AddFavoriteBarQuery doInBackground(Void... params) {
            AddFavoriteBarQuery query = new AddFavoriteBarQuery(appSettings, bar.id);
            query.getResponse();

            return query;
        }

        @Override
        protected void onPostExecute(AddFavoriteBarQuery query) {
            if (query.getData().success) {
                bar.favorite = true;
                bar.follow_count++;
                btnLike.setSelected(true);

                rlLikeCount.setVisibility(View.VISIBLE);
                tvLikeCount.setText(Integer.toString(bar.follow_count));

                DataBase db = new DataBase(BarActivity.this);
                db.addBar(bar);
                db.close();

                LikeBarDialog dialog = new LikeBarDialog(BarActivity.this, new LikeBarDialog.Listener() {

                    @Override
                    public void onPressYes() {
                        Intent intent = new Intent(BarActivity.this, AddCommentActivity.class);
                        intent.putExtra("bar_id", bar.id);
                        intent.putExtra("bar_name", bar.name);
                        startActivityForResult(intent, ADD_COMMENT);
                    }

                    @Override
                    public void onPressLater() {
                    }

                });
                dialog.show();

            } else {
                btnLike.setSelected(false);
            }
            super.onPostExecute(query);
        }
    }

    /**
     * Reports wrong information for bar ID via POST. type is 1 to 5 as chosen in the wrong-info
     * dialog or onActivityResult, and text is "no_text" for the preset items.
     */
    private class SendInfoTask extends BasicActivity.QueryTask<Void, Void, BarWrongInfoQuery> {
        private int type;
        private String text;

        public SendInfoTask(int type, String text) {
            super();

            this.type = type;
            this.text = text;
        }

        @Override
        protected BarWrongInfoQuery doInBackground(Void... params) {
            BarWrongInfoQuery query = new BarWrongInfoQuery(appSettings, ID, type, text);
            query.getResponse("POST");

            return query;
        }

        @Override
        protected void onPostExecute(BarWrongInfoQuery query) {
            if (checkResult(query)) {
                BarWrongInfoQuery.Data data = query.getData();

                // A reply that passes checkResult can still report failure. In that case the
                // server's error text is shown instead of the thank-you message.
                if (data.success) {
                    String title = getString(R.string.wrong_info_reply_header);
                    String message = getString(R.string.wrong_info_reply_message);
                    CommonHelper.showMessageBox(BarActivity.this, title, message, false);
                } else {
                    showErrorBox(data.error, false);
                }
            }

            super.onPostExecute(query);
        }
    }

    /**
     * params[0] is the tweet text, the share string, a period and bar.shareURL. Any exception is
     * printed and swallowed, so the user gets no feedback either way.
     */
    private class UpdateTwitterStatusTask extends BasicActivity.QueryTask<String, Void, Void> {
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

    @Override
    public void onGPSLocationLoad(Location location) {
        // A null location leaves the distance hidden, as updateData set it.
        if (location != null) {
            Location loc_bar = new Location("loc_bar");
            loc_bar.setLatitude(bar.lat);
            loc_bar.setLongitude(bar.lng);
            double dist = CommonHelper.getDistanceFromLatLonInKm(location, loc_bar);

            // Distances of 50 km or more stay hidden. Nearer ones show in km for the "ru" language
            // and in miles otherwise, converted by CommonHelper.Km2Ml.
            if (dist < 50) {
                llDistance.setVisibility(View.VISIBLE);

                if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                    // Truncates to two decimals rather than rounding: 3.4567 becomes (int) 345.67
                    // = 345, then 3.45, shown as "3.45km". A whole value such as 3.0 prints as
                    // "3.0km".
                    dist = (((int) (dist * 100)) / 100.0);
                    tvDistance.setText(Double.toString(dist) + "km");
                } else {
                    dist = CommonHelper.Km2Ml(dist);

                    dist = (((int) (dist * 100)) / 100.0);
                    tvDistance.setText(Double.toString(dist) + "mi");
                }
            }
        }
    }
}
