/*
 * Robolectric tests of the event and deal lists and their detail screens against a TestServer
 * rule: paging, times, translation, the will-go button with its login, visitors, following a bar,
 * wrong-info reports and sharing. Loads here finish off the main thread, so each step polls with
 * waitFor for up to 5 s until loaded or a count holds, instead of idling the activity. Some tests
 * first create events with CreatePromoteQuery, calling getResponse directly. TwitterApp.request
 * reads back what the server recorded for shares.
 */
package com.valrato.activity;

import static com.valrato.TestServer.loaded;
import static com.valrato.TestServer.login;
import static com.valrato.TestServer.next;
import static com.valrato.TestServer.row;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.query.CreatePromoteQuery;
import com.valrato.settings.AppSettings;
import com.valrato.twitter.TwitterApp;
import com.valrato.types.Event4List;
import com.valrato.types.Visitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Rule
	public final TestServer server = new TestServer();

	/** As TestServer.waitFor, 5 s at most. */
	private static void waitFor(Callable<Boolean> done) {
		// The bound is 5000 ms.
		TestServer.waitFor(5000, done);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Opens the screen with TestServer.open, then blocks until its first loads are done, so
		// callers see filled views.
		T a = TestServer.open(c, intent);
		waitFor(() -> loaded(a));
		return a;
	}

	private static Intent open(Class<?> c, String key, int value) {
		// An explicit Intent for that screen with a single int extra, such as "city" or "ID".
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value);
	}

	@Test
	public void citysEventsPageUntilAShortPageAndDealsOpen() throws Exception {
		// Amsterdam has 7 events to come: 4 more make a full page of 10 and a short one of 1.
		for (int i = 0; i < 4; i++)
			new CreatePromoteQuery(new AppSettings(RuntimeEnvironment.getApplication()), 1, "Extra " + i, "", new Date(), null, null, null, null).getResponse();
		EventsActivity events = start(EventsActivity.class, open(EventsActivity.class, "city", 1));
		ListView list = (ListView) events.findViewById(R.id.listView);
		// A full first page holds 10 events.
		assertEquals(10, list.getAdapter().getCount());

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Rows 2 to 9 are visible out of 10, so the last row shows; the idle scroll state then
		// requests the next page.
		scroll.onScroll(list, 2, 8, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the one remaining event: 10 + 1 = 11.
		waitFor(() -> list.getAdapter().getCount() == 11 && loaded(events));
		scroll.onScroll(list, 3, 8, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Rows 3 to 10 reach the end of 11 again, but the last page held 1 instead of 10, so no
		// request starts and the screen is still loaded.
		assertTrue("no request after a short page", loaded(events));

		row(list, 0).performClick();
		// A row click passes that event's id as the "ID" extra.
		assertEquals(((Event4List) list.getAdapter().getItem(0)).id, next(events, EventActivity.class).getIntExtra("ID", -1));

		DealsActivity deals = start(DealsActivity.class, open(DealsActivity.class, "city", 1));
		ListView dealList = (ListView) deals.findViewById(R.id.listView);
		// The city's deals come in a list of four rows.
		assertEquals(4, dealList.getAdapter().getCount());
		row(dealList, 0).performClick();
		assertTrue(next(deals, DealActivity.class).getIntExtra("ID", -1) > 0);
	}

	@Test
	public void anEventAtNoonShowsItsTimeInItsRowAndOnItsScreen() throws Exception {
		// Berlin's new event at 12:30 today comes first in its list
		Date noon = new SimpleDateFormat("HH:mm", Locale.US).parse("12:30");
		new CreatePromoteQuery(new AppSettings(RuntimeEnvironment.getApplication()), 13, "Lunch Jazz", "", new Date(), noon, null, null, null).getResponse();
		EventsActivity events = start(EventsActivity.class, open(EventsActivity.class, "city", 3));
		ListView list = (ListView) events.findViewById(R.id.listView);
		assertTrue(text(row(list, 0), R.id.tv_time).endsWith(", 12:30"));
		row(list, 0).performClick();
		// The detail screen is built from the Intent the row click started.
		EventActivity event = start(EventActivity.class, next(events, EventActivity.class));
		assertTrue(text(event, R.id.tv_time).endsWith(", 12:30"));
	}

	@Test
	public void eventAndDealShowTranslateAndOpenTheirBarAndMap() throws Exception {
		EventActivity event = start(EventActivity.class, open(EventActivity.class, "ID", 7));
		assertEquals("Techno Abend", text(event, R.id.tv_title));
		assertEquals("Ticket: 12 EUR", text(event, R.id.tv_price));
		// The time span reads from the start hour to the end hour.
		assertTrue(text(event, R.id.tv_time).endsWith("23:00 - 06:00"));
		assertEquals("Spree Salon", text(event, R.id.tv_bar_title));
		View translate = event.findViewById(R.id.btn_show_translation);
		translate.performClick();
		waitFor(() -> loaded(event));
		assertEquals("Techno Night", text(event, R.id.tv_title));
		// After the translation loads, the title is in English and the button is hidden.
		assertEquals(View.GONE, translate.getVisibility());
		event.findViewById(R.id.iv_bar).performClick();
		// The bar's id goes as a String extra, where event ids go as ints.
		assertEquals("13", next(event, BarActivity.class).getStringExtra("ID"));
		event.findViewById(R.id.ll_show_on_map).performClick();
		assertEquals("Spree Salon", next(event, BarOnMapActivity.class).getStringExtra("name"));

		DealActivity deal = start(DealActivity.class, open(DealActivity.class, "ID", 12));
		assertEquals("Nine Muses, Amsterdam", text(deal, R.id.tv_where));
		// A deal with no time hides tv_time.
		assertEquals(View.GONE, deal.findViewById(R.id.tv_time).getVisibility());
		deal.findViewById(R.id.btn_show_translation).performClick();
		waitFor(() -> loaded(deal));
		assertEquals("Free snacks with wine", text(deal, R.id.tv_title));
	}

	@Test
	public void willGoAsksLoginThenJoinsAndLeavesAndAFailureKeepsTheCount() throws Exception {
		// The controller is kept so the screen can be paused and resumed around the login.
		ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class, open(EventActivity.class, "ID", 1)).setup();
		EventActivity a = controller.get();
		waitFor(() -> loaded(a));
		View willGo = a.findViewById(R.id.btn_will_go);
		willGo.performClick();
		Intent loginIntent = started(a, LoginReqquiredActivity.class);

		// The result is delivered between pause and resume, in the order Android uses for a screen
		// that comes back from a started activity.
		controller.pause();
		login("u1-anna-token", "1");
		shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, null);
		controller.resume();
		// With the user signed in, the event reloads with will_go_status 1 and two people going.
		waitFor(() -> loaded(a) && a.event.will_go_status == 1);
		assertEquals(2, a.event.will_go_count);

		willGo.performClick();
		// Joining raises the count from 2 to 3 and flips the button's label.
		waitFor(() -> loaded(a) && a.event.will_go_count == 3);
		assertEquals("I will not go", text(a, R.id.btn_will_go));
		// the user's avatar joins the two others, and goes again on leaving
		assertEquals("1", a.findViewById(R.id.will_go_3).getTag());
		willGo.performClick();
		waitFor(() -> loaded(a) && a.event.will_go_count == 2);
		// Leaving takes the count back to 2, removes the user from will_go_users and hides the
		// third avatar.
		assertEquals("2", text(a, R.id.tv_will_go_count));
		for (Visitor v : a.event.will_go_users)
			assertFalse("the user's avatar is removed", v.id.equals("1"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.will_go_3).getVisibility());

		// With the server stopped the request fails: the count stays 2 on the event and in the
		// view, and an alert is shown.
		TestServer.stop();
		willGo.performClick();
		waitFor(() -> loaded(a));
		assertEquals(2, a.event.will_go_count);
		assertEquals("2", text(a, R.id.tv_will_go_count));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void whoWillGoListsVisitorsAndAnAvatarOpensTheProfile() throws Exception {
		EventActivity event = start(EventActivity.class, open(EventActivity.class, "ID", 1));
		event.findViewById(R.id.rl_will_go_count).performClick();
		VisitorsActivity visitors = start(VisitorsActivity.class, next(event, VisitorsActivity.class));
		ListView list = (ListView) visitors.findViewById(R.id.lv_visitors);
		// The visitors arrive after the screen's first load, so the count is polled.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Ben Bakker", ((Visitor) list.getAdapter().getItem(0)).name);

		// The second avatar opens that visitor's profile.
		event.findViewById(R.id.will_go_2).performClick();
		ProfileActivity profile = start(ProfileActivity.class, next(event, ProfileActivity.class));
		assertEquals("Dmitri Orlov", text(profile, R.id.tv_user_name));
	}

	@Test
	public void followsAndUnfollowsTheDealsBar() throws Exception {
		// The user is saved before the screen opens, so the deal loads with its bar already
		// followed.
		login("u1-anna-token", "1");
		DealActivity a = start(DealActivity.class, open(DealActivity.class, "ID", 10));
		TextView follow = (TextView) a.findViewById(R.id.tv_add_to_favorite);
		assertEquals("You follow the bar", follow.getText().toString());
		follow.performClick();
		// Each click toggles following, and the label follows the server's answer.
		waitFor(() -> loaded(a) && follow.getText().toString().equals("Follow the bar"));
		follow.performClick();
		waitFor(() -> loaded(a) && follow.getText().toString().equals("You follow the bar"));
	}

	@Test
	public void wrongInfoSendsAnItemAtOnceAndTheLastOneWithText() throws Exception {
		EventActivity event = start(EventActivity.class, open(EventActivity.class, "ID", 1));
		event.findViewById(R.id.tv_wrong_info).performClick();
		// The first item is sent at once, with no further screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> loaded(event));
		assertEquals("Thank you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		DealActivity deal = start(DealActivity.class, open(DealActivity.class, "ID", 10));
		deal.findViewById(R.id.tv_wrong_info).performClick();
		AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
		// The fifth item asks for text: it starts SendWrongInfoActivity, whose result brings that
		// text under the "text" extra.
		shadowOf(items).clickOnItem(4);
		Intent send = started(deal, SendWrongInfoActivity.class);
		shadowOf(deal).receiveResult(send, Activity.RESULT_OK, new Intent().putExtra("text", "It ended"));
		// The items dialog remains the latest one until the reply, so the wait ends only once a
		// new dialog appears.
		waitFor(() -> loaded(deal) && ShadowAlertDialog.getLatestAlertDialog() != items);
		assertEquals("Thank you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sharesTheEventToFacebookAndTwitter() throws Exception {
		EventActivity a = start(EventActivity.class, open(EventActivity.class, "ID", 1));
		a.findViewById(R.id.iv_facebook).performClick();
		a.findViewById(R.id.iv_twitter).performClick();
		waitFor(() -> {
			try {
				// Any failure while polling counts as not yet, so the wait goes on until both
				// shares are recorded.
				return TwitterApp.request("GET", "shared").getJSONArray("shares").length() == 2;
			} catch (Exception e) {
				return false;
			}
		});
		String shares = TwitterApp.request("GET", "shared").toString();
		// The first share carries the event's title with its bar; the second is a status that
		// begins with that title followed by a link.
		assertTrue(shares, shares.contains("\"title\":\"Jazz Night @ The Copper Still\""));
		assertTrue(shares, shares.contains("\"status\":\"Jazz Night @ The Copper Still. http"));
	}
}
