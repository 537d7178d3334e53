/*
 * Robolectric tests for MyPlacesActivity's tab buttons, run against the data held by the
 * TestServer rule. Each test logs a user in, or leaves no user, then shows the screen and clicks
 * tab buttons. It checks the row counts, the Intent a tapped row starts and the empty-text view.
 * The tab helper bundles click, idle, row count, row tap and reading the started Intent. Tabs must
 * therefore be driven one at a time, so that each read sees the start its own row tap caused.
 */
package com.valrato.activity;

import static com.valrato.TestServer.idle;
import static com.valrato.TestServer.login;
import static com.valrato.TestServer.open;
import static com.valrato.TestServer.row;
import static com.valrato.TestServer.scrollToEnd;
import static com.valrato.TestServer.show;
import static com.valrato.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

	@Rule
	public final TestServer server = new TestServer();

	/** Opens the tab, checks its number of rows and gives the screen that the row opens. */
	private static Intent tab(Activity activity, int button, int rows, int row) throws Exception {
		activity.findViewById(button).performClick();
		idle(activity);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(rows, list.getAdapter().getCount());
		row(list, row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void fourTabsListTheUsersBarsEventsDealsAndRecentBars() throws Exception {
		login("u1-anna-token", "1");
		MyPlacesActivity activity = show(MyPlacesActivity.class, new Intent());

		// Anna follows three bars; of their events and deals to come she has not opened 3 and 1.
		Intent intent = tab(activity, R.id.btn_bars, 3, 0);
		// Bars travel with a String "ID" extra, while events and deals use an int one.
		assertEquals(BarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("ID"));
		// The bar is really opened here so it can be recorded as a recent visit for the last tab.
		Activity bar = open(BarActivity.class, intent);
		// The bars tab's header counters: 3 unopened events and 1 unopened deal, read while the
		// bars tab is still shown.
		assertEquals("3", text(activity, R.id.tv_events_count));
		assertEquals("1", text(activity, R.id.tv_deals_count));

		intent = tab(activity, R.id.btn_events, 4, 0);
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("ID", -1));

		// Row 1 of the two deals is tapped, so the deal with id 10 is the second row, not the
		// first.
		intent = tab(activity, R.id.btn_deals, 2, 1);
		assertEquals(DealActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(10, intent.getIntExtra("ID", -1));

		// The bars she opened lately, the latest first: the one just opened, then 3 and 1.
		idle(bar);
		// Idling the bar first lets its pending work finish before the recent tab loads, so the
		// bar just opened can head the list.
		intent = tab(activity, R.id.btn_recent, 3, 0);
		assertEquals(BarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("ID"));
		// With three rows the recent tab stays selected and its empty text stays hidden.
		assertTrue(activity.findViewById(R.id.btn_recent).isSelected());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_nothing_text).getVisibility());
	}

	@Test
	public void aPageStillLoadingWhenTheTabChangesAddsNoRows() throws Exception {
		login("u1-anna-token", "1");
		// Thirty more favorites (bar 7) go into the first user's server row before the screen
		// shows, so the bars tab has more than one page.
		JSONArray favorites = server.table("users").getJSONObject(0).getJSONArray("favorites");
		for (int i = 0; i < 30; i++)
			favorites.put(7);
		MyPlacesActivity activity = show(MyPlacesActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Only the first page of 25 is loaded at start.
		assertEquals(25, list.getAdapter().getCount());
		// Scrolling asks for the next page; the two clicks that follow switch away and back before
		// any idle, so that request is still pending.
		scrollToEnd(list);
		activity.findViewById(R.id.btn_events).performClick();
		activity.findViewById(R.id.btn_bars).performClick();
		idle(activity);
		// Still 25: the bars tab's first page again, with no rows added from the page asked for
		// before the switch.
		assertEquals(25, list.getAdapter().getCount());
	}

	@Test
	public void withNoUserTheTabsShowTheirEmptyTexts() throws Exception {
		// No login, so each tab falls back to its own text instead of rows.
		MyPlacesActivity activity = show(MyPlacesActivity.class, new Intent());
		assertEquals(activity.getString(R.string.guide_step3), text(activity, R.id.tv_nothing_text));
		activity.findViewById(R.id.btn_events).performClick();
		idle(activity);
		assertEquals(activity.getString(R.string.myplaces_noevents), text(activity, R.id.tv_nothing_text));
		activity.findViewById(R.id.btn_deals).performClick();
		idle(activity);
		assertEquals(activity.getString(R.string.myplaces_nodeals), text(activity, R.id.tv_nothing_text));
		// Missing user data must not surface as an error dialog.
		assertNull("no error box", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anEmptyTabShowsItsText() throws Exception {
		login("u2-ben-token", "2");
		// The "mode" extra 3 opens the screen on a tab other than the default one; Ben has no rows
		// there.
		Intent start = new Intent().putExtra("mode", 3);
		MyPlacesActivity activity = show(MyPlacesActivity.class, start);
		TextView nothing = (TextView) activity.findViewById(R.id.tv_nothing_text);
		assertEquals(View.VISIBLE, nothing.getVisibility());
		assertEquals(activity.getString(R.string.no_activities), nothing.getText().toString());
	}
}
