package com.valrato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.db.DataBase;
import com.valrato.helpers.CommonHelper;
import com.valrato.twitter.TwitterApp;
import com.valrato.widgets.LikeBarDialog;
import com.valrato.settings.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BarActivityTest {

	private Application app;

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		AppSettings.offline = false;
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** Opens the bar as the lists do, with "ID" as a String, and waits until it is shown. */
	private BarActivity open(String id, int share) {
		Intent intent = new Intent(app, BarActivity.class).putExtra("ID", id);
		if (share != 0)
			intent.putExtra("share", share);
		final BarActivity a = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Lets the background queries finish and their results reach the main thread. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(20);
		}
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void opensTheBarWithItsLinksDistanceAndMap() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.37);
		here.setLongitude(4.89);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		BarActivity a = open("1", 0);
		assertEquals("The Copper Still", text(a.findViewById(R.id.viewer).findViewById(R.id.tv_caption)));
		assertEquals("Type: Cocktail bar, Lounge", text(a.findViewById(R.id.tv_bar_style)));
		assertEquals("Prinsengracht 112", text(a.findViewById(R.id.tv_address)));
		assertEquals("+31201110001", text(a.findViewById(R.id.btn_call)));
		assertEquals("4", text(a.findViewById(R.id.tv_reviews_count)));
		assertEquals("3", text(a.findViewById(R.id.tv_like_count)));
		assertEquals("Mojito: ", text(a.findViewById(R.id.tv_cocktail_name)));
		// about 700 m away, in miles outside a Russian locale
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_distance).getVisibility());
		assertTrue(text(a.findViewById(R.id.tv_distance)), text(a.findViewById(R.id.tv_distance)).matches("0\\.4\\dmi"));

		a.findViewById(R.id.ll_signature_cocktail).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CocktailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ID", 0));

		tap(a.findViewById(R.id.events_viewer));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ID", 0));

		tap(a.findViewById(R.id.deals_viewer));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(DealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10, next.getIntExtra("ID", 0));

		a.findViewById(R.id.rl_reviews).performClick();
		ShadowActivity.IntentForResult reviews = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CommentsActivity.class.getName(), reviews.intent.getComponent().getClassName());
		assertEquals(1, reviews.intent.getIntExtra("bar_id", 0));

		a.findViewById(R.id.btn_call).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:+31201110001", next.getDataString());

		a.findViewById(R.id.tv_show_on_map).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(BarOnMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("The Copper Still", next.getStringExtra("name"));
		assertEquals(52.3751, next.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(4.884, next.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void showsTodaysHoursAndAnotherDaysOnRequest() {
		BarActivity a = open("1", 0);
		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals(days[today], text(a.findViewById(R.id.tv_weekday)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_this_is_today).getVisibility());

		a.findViewById(R.id.ll_weekday).performClick();
		pickDay("Sunday");
		assertEquals("Sunday", text(a.findViewById(R.id.tv_weekday)));
		assertEquals("12:00 - 16:00", text(a.findViewById(R.id.tv_working_time_1)));
		assertEquals("18:00 - 01:00", text(a.findViewById(R.id.tv_working_time_2)));
		assertEquals(today == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.tv_this_is_today).getVisibility());

		// Monday: no day slot, closed
		a.findViewById(R.id.ll_weekday).performClick();
		pickDay("Monday");
		assertEquals(View.GONE, a.findViewById(R.id.tv_working_time_1).getVisibility());
		assertEquals("Closed", text(a.findViewById(R.id.tv_working_time_2)));
	}

	/** Taps a day's button in the weekday dialog. */
	private static void pickDay(String day) {
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, day, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void followNeedsALoginStoresTheBarAndUnfollowDeletesIt() {
		ActivityController<BarActivity> controller = Robolectric.buildActivity(BarActivity.class, new Intent(app, BarActivity.class).putExtra("ID", "3"));
		final BarActivity a = controller.setup().get();
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		View like = a.findViewById(R.id.btn_like);

		// without a user token the login screen opens, and a cancelled login clears the button
		like.performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginReqquiredActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertFalse(like.isSelected());

		// Anna logs in as the login screens do; the bar is reloaded for her
		like.performClick();
		login = shadowOf(a).getNextStartedActivityForResult();
		CommonHelper.loginToken = "u1-anna-token";
		CommonHelper.loginUserId = "1";
		CommonHelper.saveUserToken(new AppSettings(a));
		controller.pause().stop();
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		waitFor(() -> !like.isSelected());

		like.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LikeBarDialog);
		assertTrue(like.isSelected());
		assertEquals("2", text(a.findViewById(R.id.tv_like_count)));
		DataBase db = new DataBase(app);
		assertEquals("Velvet Heron", db.getBarById(3).name);
		db.close();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		ShadowActivity.IntentForResult review = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AddCommentActivity.class.getName(), review.intent.getComponent().getClassName());
		assertEquals(3, review.intent.getIntExtra("bar_id", 0));

		// the stored bar opens offline
		AppSettings.offline = true;
		BarActivity offline = Robolectric.buildActivity(BarActivity.class, new Intent(app, BarActivity.class).putExtra("ID", "3")).setup().get();
		assertEquals("Utrechtsestraat 9", text(offline.findViewById(R.id.tv_address)));
		AppSettings.offline = false;

		like.performClick();
		waitFor(() -> text(a.findViewById(R.id.tv_like_count)).equals("1"));
		assertFalse(like.isSelected());
		db = new DataBase(app);
		assertEquals(-1, db.getBarById(3).id);
		assertTrue(db.getBarById(3).workingTimeList1.isEmpty());

		// a follow the server refuses puts the button back
		new AppSettings(a).setUser("expired-token", "1", "", "");
		like.performClick();
		assertTrue(like.isSelected());
		waitFor(() -> !like.isSelected());
		assertEquals(-1, db.getBarById(3).id);
		db.close();
	}

	@Test
	public void reportsWrongInfoAtOnceOrWithAText() {
		BarActivity a = open("1", 0);
		ViewGroup navigation = (ViewGroup) a.findViewById(R.id.rl_navigation);
		View wrongInfo = navigation.getChildAt(navigation.getChildCount() - 1);

		wrongInfo.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> "Thank you".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		wrongInfo.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		ShadowActivity.IntentForResult form = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SendWrongInfoActivity.class.getName(), form.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(form.intent, Activity.RESULT_OK, new Intent().putExtra("text", "It moved next door"));
		waitFor(() -> "Thank you".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	@Test
	public void translatesTheDescription() {
		boolean needTranslate = AppSettings.needTranslate;
		AppSettings.needTranslate = true;
		try {
			BarActivity a = open("4", 0);
			View translate = a.findViewById(R.id.btn_show_translation);
			assertEquals(View.VISIBLE, translate.getVisibility());
			translate.performClick();
			waitFor(() -> translate.getVisibility() == View.GONE);
			assertEquals("Wine bar with nine open bottles every night.", text(a.findViewById(R.id.tv_text)));
		} finally {
			AppSettings.needTranslate = needTranslate;
		}
	}

	@Test
	public void sharesToTwitterOnOpeningAndToBothFromTheButtons() throws Exception {
		BarActivity a = open("1", 2);
		String tweet = shares(1).getJSONObject(0).getString("status");
		assertTrue(tweet, tweet.startsWith("A bar worth a visit. http://") && tweet.endsWith("/share/bars/1"));

		a.findViewById(R.id.iv_facebook).performClick();
		JSONObject post = shares(2).getJSONObject(1);
		assertEquals("facebook", post.getString("network"));
		assertEquals("The Copper Still", post.getString("title"));
		assertTrue(post.getString("link").endsWith("/share/bars/1"));

		a.findViewById(R.id.iv_twitter).performClick();
		assertEquals(tweet, shares(3).getJSONObject(2).getString("status"));
	}

	/** What the social stand-in has recorded, once it holds count shares. */
	private static JSONArray shares(int count) throws Exception {
		JSONArray[] shares = new JSONArray[1];
		waitFor(() -> {
			try {
				shares[0] = TwitterApp.request("GET", "shared").getJSONArray("shares");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return shares[0].length() >= count;
		});
		return shares[0];
	}

	@Test
	public void aFailedLoadShowsTheErrorBox() {
		Intent intent = new Intent(app, BarActivity.class).putExtra("ID", "999");
		BarActivity a = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Error", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(View.GONE, a.findViewById(R.id.scrollView1).getVisibility());
	}
}
