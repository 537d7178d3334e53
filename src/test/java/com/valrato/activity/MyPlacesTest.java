package com.valrato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import org.robolectric.shadows.ShadowLooper;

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
	static void idle(Activity activity) throws InterruptedException {
		View loading = activity.findViewById(R.id.ll_loading);
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (loading.getVisibility() == View.GONE)
				return;
			Thread.sleep(20);
		}
		fail("the requests did not end");
	}

	static Intent clickRow(Activity activity, ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void fourTabsListTheUsersBarsEventsDealsAndRecentBars() throws Exception {
		login("u1-anna-token", "1");
		MyPlacesActivity activity = Robolectric.buildActivity(MyPlacesActivity.class, new Intent()).setup().get();
		idle(activity);
		ListView list = (ListView) activity.findViewById(R.id.listView);

		// Anna follows three bars; of their events and deals to come she has not opened 3 and 1.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("3", ((TextView) activity.findViewById(R.id.tv_events_count)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_deals_count)).getText().toString());
		Intent intent = clickRow(activity, list, 0);
		assertEquals(BarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("ID"));

		activity.findViewById(R.id.btn_events).performClick();
		idle(activity);
		assertEquals(4, list.getAdapter().getCount());
		intent = clickRow(activity, list, 0);
		assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("ID", -1));

		activity.findViewById(R.id.btn_deals).performClick();
		idle(activity);
		assertEquals(2, list.getAdapter().getCount());
		intent = clickRow(activity, list, 1);
		assertEquals(DealActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(10, intent.getIntExtra("ID", -1));

		activity.findViewById(R.id.btn_recent).performClick();
		idle(activity);
		assertEquals(2, list.getAdapter().getCount());
		intent = clickRow(activity, list, 0);
		assertEquals(BarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("ID"));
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
