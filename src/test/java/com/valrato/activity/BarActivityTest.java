package com.valrato.activity;

import static com.valrato.TestServer.login;
import static com.valrato.TestServer.next;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.tap;
import static com.valrato.TestServer.text;
import static com.valrato.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.db.DataBase;
import com.valrato.twitter.TwitterApp;
import com.valrato.widgets.LikeBarDialog;
import com.valrato.settings.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BarActivityTest {

	/**
	 * Taken anew in setUp; intents, permissions, the location service and the DataBase are all
	 * built on it.
	 */
	private Application app;

	/**
	 * A per-test rule rather than a class rule, so each test gets a new StubServer, and one test's
	 * edits to a table do not reach the next.
	 */
	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// offline is a static flag that outlives a test, and one test sets it to true, so each
		// test starts from false here.
		AppSettings.offline = false;
	}

	/** Opens the bar as the lists do, with "ID" as a String, and waits until it is shown. */
	private BarActivity open(String id, int share) {
		// A share of 0 puts no extra at all. With 2 the screen tweets on opening, and with 1 it
		// posts with the bar's name as title, as the sharing tests check.
		Intent intent = new Intent(app, BarActivity.class).putExtra("ID", id);
		if (share != 0)
			intent.putExtra("share", share);
		final BarActivity a = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
		// If the load fails, the scroll view stays GONE (see the last test), so this wait would
		// fail with a timeout after 10 s instead of returning.
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void opensTheBarWithItsLinksDistanceAndMap() {
		// The permission and a fresh last known GPS fix are both set before the screen is built,
		// so a distance can be computed when it loads.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.37);
		here.setLongitude(4.89);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		BarActivity a = open("1", 0);
		assertEquals("The Copper Still", text(a.findViewById(R.id.viewer), R.id.tv_caption));
		assertEquals("Type: Cocktail bar, Lounge", text(a, R.id.tv_bar_style));
		assertEquals("Prinsengracht 112", text(a, R.id.tv_address));
		assertEquals("+31201110001", text(a, R.id.btn_call));
		assertEquals("4", text(a, R.id.tv_reviews_count));
		assertEquals("3", text(a, R.id.tv_like_count));
		assertEquals("Mojito: ", text(a, R.id.tv_cocktail_name));
		// about 700 m away, in miles outside a Russian locale
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_distance).getVisibility());
		// The text itself is the failure message. The pattern accepts any value from 0.40 to 0.49
		// mi rather than one exact distance.
		assertTrue(text(a, R.id.tv_distance), text(a, R.id.tv_distance).matches("0\\.4\\dmi"));

		a.findViewById(R.id.ll_signature_cocktail).performClick();
		// next takes the oldest queued started intent off the shadow, so each click is checked in
		// the order the screens were started.
		assertEquals(1, next(a, CocktailActivity.class).getIntExtra("ID", 0));

		// The image strips react to touch events rather than clicks, hence tap's down and up pair.
		tap(a.findViewById(R.id.events_viewer));
		assertEquals(1, next(a, EventActivity.class).getIntExtra("ID", 0));

		tap(a.findViewById(R.id.deals_viewer));
		assertEquals(10, next(a, DealActivity.class).getIntExtra("ID", 0));

		a.findViewById(R.id.rl_reviews).performClick();
		// Reviews open for a result, so that intent sits on the for-result queue that started
		// reads, not the one next reads.
		assertEquals(1, started(a, CommentsActivity.class).getIntExtra("bar_id", 0));

		a.findViewById(R.id.btn_call).performClick();
		// The dial intent names no activity class, so it is read straight from the shadow instead
		// of through next, which compares the component.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+31201110001", call.getDataString());

		a.findViewById(R.id.tv_show_on_map).performClick();
		Intent map = next(a, BarOnMapActivity.class);
		assertEquals("The Copper Still", map.getStringExtra("name"));
		// The tight delta means the coordinates must pass through to the map screen exactly as the
		// stub data gives them.
		assertEquals(52.3751, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(4.884, map.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void showsTodaysHoursAndAnotherDaysOnRequest() {
		BarActivity a = open("1", 0);
		String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes days: a
		// Wednesday gives 4 - 1 = 3.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals(days[today], text(a, R.id.tv_weekday));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_this_is_today).getVisibility());

		a.findViewById(R.id.ll_weekday).performClick();
		pickDay("Sunday");
		assertEquals("Sunday", text(a, R.id.tv_weekday));
		assertEquals("12:00 - 16:00", text(a, R.id.tv_working_time_1));
		assertEquals("18:00 - 01:00", text(a, R.id.tv_working_time_2));
		// The today marker is expected for Sunday only when the test runs on a Sunday, that is
		// when today is 0.
		assertEquals(today == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.tv_this_is_today).getVisibility());

		// Monday: no day slot, closed
		a.findViewById(R.id.ll_weekday).performClick();
		pickDay("Monday");
		assertEquals(View.GONE, a.findViewById(R.id.tv_working_time_1).getVisibility());
		assertEquals("Closed", text(a, R.id.tv_working_time_2));
	}

	/** Taps a day's button in the weekday dialog. */
	private static void pickDay(String day) {
		ArrayList<View> found = new ArrayList<>();
		// The latest dialog is the weekday picker opened just before, and the first view whose
		// text matches the day name is clicked.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, day, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void followNeedsALoginStoresTheBarAndUnfollowDeletesIt() {
		// Built through a controller, unlike open, so the test can later drive pause, stop,
		// restart and resume around the login result.
		ActivityController<BarActivity> controller = Robolectric.buildActivity(BarActivity.class, new Intent(app, BarActivity.class).putExtra("ID", "3"));
		final BarActivity a = controller.setup().get();
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		View like = a.findViewById(R.id.btn_like);

		// without a user token the login screen opens, and a cancelled login clears the button
		like.performClick();
		Intent login = started(a, LoginReqquiredActivity.class);
		shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertFalse(like.isSelected());

		// Anna logs in as the login screens do; the bar is reloaded for her
		like.performClick();
		// The second click queues a new login request, and its intent is needed to deliver the
		// result.
		login = shadowOf(a).getNextStartedActivityForResult().intent;
		login("u1-anna-token", "1");
		// The result is delivered between stop and restart, the order in which an activity that
		// was covered by the login screen gets it.
		controller.pause().stop();
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		// After the reload this user does not yet follow bar 3, so the button settles unselected.
		waitFor(() -> !like.isSelected());

		like.performClick();
		// The dialog appearing marks the follow request as done. Its yes button leads on to adding
		// a review.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LikeBarDialog);
		assertTrue(like.isSelected());
		// Bar 3 starts with one follower in the stub data, so following raises the count to 2 and
		// unfollowing later brings it back to 1.
		assertEquals("2", text(a, R.id.tv_like_count));
		// Following also stores the bar in the local DataBase, which the offline screen below
		// reads.
		DataBase db = new DataBase(app);
		assertEquals("Velvet Heron", db.getBarById(3).name);
		db.close();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertEquals(3, started(a, AddCommentActivity.class).getIntExtra("bar_id", 0));

		// the stored bar opens offline
		AppSettings.offline = true;
		// With offline set, the fields are checked right after setup with no waitFor, so they are
		// expected to be filled from the DataBase at once.
		BarActivity offline = Robolectric.buildActivity(BarActivity.class, new Intent(app, BarActivity.class).putExtra("ID", "3")).setup().get();
		assertEquals("Utrechtsestraat 9", text(offline, R.id.tv_address));
		AppSettings.offline = false;

		like.performClick();
		waitFor(() -> text(a, R.id.tv_like_count).equals("1"));
		assertFalse(like.isSelected());
		db = new DataBase(app);
		// Once the bar is deleted, getBarById is expected to return an object with id -1 and empty
		// hours, not null.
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
		// Found by position, as the last child of the navigation bar.
		View wrongInfo = navigation.getChildAt(navigation.getChildCount() - 1);

		wrongInfo.performClick();
		// Item 2 sends the report at once, while item 5 opens a form for free text. The same Thank
		// you dialog confirms both.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> "Thank you".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		wrongInfo.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		Intent form = started(a, SendWrongInfoActivity.class);
		// The form's text travels back in the result's text extra.
		shadowOf(a).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("text", "It moved next door"));
		waitFor(() -> "Thank you".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	@Test
	public void translatesTheDescription() {
		// needTranslate is static, so its value is saved here and put back in finally, even if an
		// assertion fails.
		boolean needTranslate = AppSettings.needTranslate;
		AppSettings.needTranslate = true;
		try {
			BarActivity a = open("4", 0);
			View translate = a.findViewById(R.id.btn_show_translation);
			assertEquals(View.VISIBLE, translate.getVisibility());
			translate.performClick();
			// The button hides once the translation has arrived, which is the signal to read the
			// text.
			waitFor(() -> translate.getVisibility() == View.GONE);
			assertEquals("Wine bar with nine open bottles every night.", text(a, R.id.tv_text));
		} finally {
			AppSettings.needTranslate = needTranslate;
		}
	}

	@Test
	public void sharesToTwitterOnOpeningAndToBothFromTheButtons() throws Exception {
		BarActivity a = open("1", 2);
		// The shares list is in arrival order, so the tweet made on opening is index 0, and each
		// button press adds the next index.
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

	@Test
	public void aBarWithNoPicturesAndALoneAngleBracketInItsInfoOpensAndShares() throws Exception {
		// Index 1 of the server's in-memory bars table is the bar opened as ID 2. Changing that
		// object changes what this test's server returns.
		JSONObject bar = server.table("bars").getJSONObject(1);
		bar.put("pictures", new JSONArray());
		// A lone < that no tag closes must reach the text view unchanged.
		bar.put("info", "< 18s not served. Belgian beers on tap");
		BarActivity a = open("2", 1);
		assertEquals("< 18s not served. Belgian beers on tap", text(a, R.id.tv_text));
		// Even without pictures, the post made on opening and the one from the button both carry
		// the bar's name as title.
		assertEquals(bar.getString("name"), shares(1).getJSONObject(0).getString("title"));
		a.findViewById(R.id.iv_facebook).performClick();
		assertEquals(bar.getString("name"), shares(2).getJSONObject(1).getString("title"));
	}

	/** What the social stand-in has recorded, once it holds count shares. */
	private static JSONArray shares(int count) throws Exception {
		// A one-slot array, because the lambda cannot assign a local variable. The last list
		// fetched, with at least count entries, is returned.
		JSONArray[] shares = new JSONArray[1];
		waitFor(() -> (shares[0] = TwitterApp.request("GET", "shared").getJSONArray("shares")).length() >= count);
		return shares[0];
	}

	@Test
	public void aFailedLoadShowsTheErrorBox() {
		// No bar has ID 999 in the stub data, so the load fails.
		Intent intent = new Intent(app, BarActivity.class).putExtra("ID", "999");
		BarActivity a = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
		// For a failed load, the error dialog marks the end, not the scroll view, which stays
		// GONE.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Error", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(View.GONE, a.findViewById(R.id.scrollView1).getVisibility());
	}
}
