package com.valrato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.helpers.CommonHelper;
import com.valrato.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/** Logs in as the login screens do. */
	static void login(String token, String id) {
		CommonHelper.loginToken = token;
		CommonHelper.loginUserId = id;
		CommonHelper.saveUserToken(new AppSettings(RuntimeEnvironment.getApplication()));
	}

	/** Waits until the screen's requests are answered. */
	static void idle(final Activity activity) throws Exception {
		StartTest.waitFor(() -> activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
	}

	/** Opens the tab, checks its number of rows and gives the screen that the row opens. */
	private static Intent tab(Activity activity, int button, int rows, int row) throws Exception {
		activity.findViewById(button).performClick();
		idle(activity);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(rows, list.getAdapter().getCount());
		list.getAdapter().getView(row, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void fourTabsListTheUsersBarsEventsDealsAndRecentBars() throws Exception {
		login("u1-anna-token", "1");
		MyPlacesActivity activity = Robolectric.buildActivity(MyPlacesActivity.class, new Intent()).setup().get();
		idle(activity);

		// Anna follows three bars; of their events and deals to come she has not opened 3 and 1.
		Intent intent = tab(activity, R.id.btn_bars, 3, 0);
		assertEquals(BarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("ID"));
		Activity bar = Robolectric.buildActivity(BarActivity.class, intent).setup().get();
		assertEquals("3", ((TextView) activity.findViewById(R.id.tv_events_count)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_deals_count)).getText().toString());

		intent = tab(activity, R.id.btn_events, 4, 0);
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("ID", -1));

		intent = tab(activity, R.id.btn_deals, 2, 1);
		assertEquals(DealActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(10, intent.getIntExtra("ID", -1));

		// The bars she opened lately, the latest first: the one just opened, then 3 and 1.
		idle(bar);
		intent = tab(activity, R.id.btn_recent, 3, 0);
		assertEquals(BarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("ID"));
		assertTrue(activity.findViewById(R.id.btn_recent).isSelected());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_nothing_text).getVisibility());
	}

	@Test
	public void anEmptyTabShowsItsText() throws Exception {
		login("u2-ben-token", "2");
		Intent start = new Intent().putExtra("mode", 3);
		MyPlacesActivity activity = Robolectric.buildActivity(MyPlacesActivity.class, start).setup().get();
		idle(activity);
		TextView nothing = (TextView) activity.findViewById(R.id.tv_nothing_text);
		assertEquals(View.VISIBLE, nothing.getVisibility());
		assertEquals(activity.getString(R.string.no_activities), nothing.getText().toString());
	}
}
