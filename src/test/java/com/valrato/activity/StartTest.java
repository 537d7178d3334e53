/*
 * Robolectric tests of the start screen, BarsActivity, and the screens it starts before listing
 * bars. On first run, with no city stored, it starts the guide, then the city list, and loads the
 * chosen city's entries. A stopped server gives the connection error box. No network gives
 * NoConnectionActivity, whose retry lets the start go on. Each started screen is opened by hand
 * and its result fed back to BarsActivity with receiveResult, which is what moves the start to its
 * next step.
 */
package com.valrato.activity;

import static com.valrato.TestServer.next;
import static com.valrato.TestServer.open;
import static com.valrato.TestServer.row;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Row count of the bars list, polled with waitFor while data loads.
	 */
	static int rows(Activity activity) {
		return ((ListView) activity.findViewById(R.id.lv_bars)).getAdapter().getCount();
	}

	static void tapRow(Activity activity, int position) {
		row(activity.findViewById(R.id.lv_bars), position).performClick();
	}

	@Test
	public void firstRunGoesThroughTheGuideAndTheCityToTheCitysBars() throws Exception {
		// No city is stored yet, so the start opens the guide first.
		final BarsActivity bars = Robolectric.buildActivity(BarsActivity.class).setup().get();
		Intent guideIntent = started(bars, GuideActivity.class);

		// the next button closes the guide on its last (fourth) page
		final GuideActivity guide = open(GuideActivity.class, guideIntent);
		for (int i = 0; i < 4; i++)
			guide.findViewById(R.id.ll_next).performClick();
		waitFor(guide::isFinishing);
		// The guide finishes with RESULT_CANCELED and no data, and the start still goes on to the
		// city list.
		shadowOf(bars).receiveResult(guideIntent, Activity.RESULT_CANCELED, null);

		Intent citiesIntent = started(bars, CitiesActivity.class);
		CitiesActivity cities = open(CitiesActivity.class, citiesIntent);
		final ListView list = cities.findViewById(R.id.listView);
		// 3 countries with their 5 cities: Germany (Berlin, Hamburg), then the Netherlands (Amsterdam, ...)
		waitFor(() -> list.getAdapter().getCount() == 8);
		// Runs pending main-thread work so list clicks act on the filled adapter.
		ShadowLooper.idleMainLooper();
		// Position 3 is the Netherlands header: tapping a country keeps the screen open.
		shadowOf(list).performItemClick(3);
		assertTrue(!cities.isFinishing());
		// Position 4 is Amsterdam: tapping a city stores its id 1 and finishes.
		shadowOf(list).performItemClick(4);
		assertTrue(cities.isFinishing());
		assertEquals(1, new AppSettings(cities).getCityId());
		shadowOf(bars).receiveResult(citiesIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		// the city's entries: all bars, events, deals and Amsterdam's 3 bundles
		waitFor(() -> rows(bars) == 6);
		// Row 0 of the city's entries is "all bars".
		tapRow(bars, 0);
		// Amsterdam's 12 bars by name, a page of 10 first; a tap opens the bar with its id as a String
		waitFor(() -> rows(bars) == 10);
		tapRow(bars, 0);
		// The first bar by name has id "8".
		assertEquals("8", next(bars, BarActivity.class).getStringExtra("ID"));
	}

	@Test
	public void anUnreachableServerGivesTheErrorBox() throws Exception {
		// A city is stored so the guide and city list are skipped and the start goes straight to
		// loading.
		new AppSettings(RuntimeEnvironment.getApplication()).setCityId(1);
		TestServer.stop();
		Robolectric.buildActivity(BarsActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noConnectionGivesNoConnectionActivityAndTheStartGoesOnWhenItIsBack() throws Exception {
		new AppSettings(RuntimeEnvironment.getApplication()).setCityId(3);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network can be restored for the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network makes the start open NoConnectionActivity instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		final BarsActivity bars = Robolectric.buildActivity(BarsActivity.class).setup().get();
		Intent intent = started(bars, NoConnectionActivity.class);

		// its retry returns RESULT_OK once the connection is back: then Berlin's entries show
		NoConnectionActivity noConnection = open(NoConnectionActivity.class, intent);
		// The network is restored before retry, so the retry finishes the screen.
		shadowOf(cm).setActiveNetworkInfo(network);
		noConnection.findViewById(R.id.tv_noconn_on).performClick();
		assertTrue(noConnection.isFinishing());
		shadowOf(bars).receiveResult(intent, shadowOf(noConnection).getResultCode(), shadowOf(noConnection).getResultIntent());
		// Berlin's entries: four rows against Amsterdam's six.
		waitFor(() -> rows(bars) == 4);
	}
}
