package com.valrato.activity;

import static com.valrato.TestServer.next;
import static com.valrato.TestServer.open;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.text;
import static com.valrato.TestServer.waitFor;
import static com.valrato.activity.StartTest.rows;
import static com.valrato.activity.StartTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.db.DataBase;
import com.valrato.helpers.CategoriesManager;
import com.valrato.query.BarsBundlesQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Bar;
import com.valrato.types.Bar4List;
import com.valrato.types.BarType;
import com.valrato.types.BarsBundlesQueryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The bars screen as the start opens it for a device in Amsterdam (city 1: 12 bars, 3 bundles).
 */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {

	private AppSettings settings;

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() {
		settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings.setCityId(1);
	}

	@After
	public void tearDown() {
		AppSettings.offline = false;
	}

	private static String title(Activity bars, int row) {
		return ((Bar4List) ((ListView) bars.findViewById(R.id.lv_bars)).getAdapter().getItem(row)).title;
	}

	/** The city's entries, after its categories came. */
	private BarsActivity entries() throws Exception {
		final BarsActivity bars = Robolectric.buildActivity(BarsActivity.class).setup().get();
		waitFor(() -> rows(bars) == 6 && CategoriesManager.getCategoriesCount() == 7);
		return bars;
	}

	private static void scrollToTheEnd(Activity bars) {
		ListView list = bars.findViewById(R.id.lv_bars);
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void categoriesSortSearchAndPaging() throws Exception {
		final BarsActivity bars = entries();

		// the checked categories go to the server: Club (the first by name) has 2 bars
		bars.findViewById(R.id.tv_types).performClick();
		Intent intent = started(bars, CategoriesActivity.class);
		assertEquals("Club", intent.getStringArrayListExtra("names").get(0));
		CategoriesActivity categories = open(CategoriesActivity.class, intent);
		ListView list = categories.findViewById(R.id.listView);
		shadowOf(list).performItemClick(1);
		categories.findViewById(R.id.btn_save).performClick();
		shadowOf(bars).receiveResult(intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		waitFor(() -> rows(bars) == 2);
		assertEquals("Harbour Lights", title(bars, 0));

		// "All" unchecks them: no filter, the first page of 10 bars by name
		bars.findViewById(R.id.tv_types).performClick();
		intent = started(bars, CategoriesActivity.class);
		categories = open(CategoriesActivity.class, intent);
		shadowOf((ListView) categories.findViewById(R.id.listView)).performItemClick(0);
		shadowOf(bars).receiveResult(intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		waitFor(() -> rows(bars) == 10);
		assertEquals("Blue Anchor", title(bars, 0));

		// paging: the second page is short (2), and after it no more is asked
		scrollToTheEnd(bars);
		waitFor(() -> rows(bars) == 12);
		scrollToTheEnd(bars);
		assertEquals(View.GONE, bars.findViewById(R.id.ll_loading).getVisibility());

		// the most followed first (3 users follow The Copper Still)
		bars.findViewById(R.id.tv_sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> rows(bars) == 10 && title(bars, 0).equals("The Copper Still"));

		// search by name; nothing found; the cleared search shows the list again
		final SearchView search = bars.findViewById(R.id.search);
		search.setQuery("dutch", true);
		waitFor(() -> rows(bars) == 1 && title(bars, 0).equals("Old Dutch Tap"));
		search.setQuery("no such bar", true);
		waitFor(() -> bars.findViewById(R.id.tv_nothing_text).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(bars));
		search.setQuery("", false);
		waitFor(() -> rows(bars) == 10);
	}

	@Test
	public void bundlesAndChangeOfCity() throws Exception {
		final BarsActivity bars = entries();

		tapRow(bars, 1);
		assertEquals(1, next(bars, EventsActivity.class).getIntExtra("city", 0));
		tapRow(bars, 2);
		assertEquals(1, next(bars, DealsActivity.class).getIntExtra("city", 0));

		// "Best cocktails" lists its 5 bars; back shows the entries again
		tapRow(bars, 3);
		waitFor(() -> rows(bars) == 5);
		bars.onBackPressed();
		waitFor(() -> rows(bars) == 6);

		// Berlin: its entries (one bundle) and its 3 bar types
		bars.findViewById(R.id.tv_city).performClick();
		Intent intent = started(bars, CitiesActivity.class);
		CitiesActivity cities = open(CitiesActivity.class, intent);
		final ListView list = cities.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 8);
		shadowOf(list).performItemClick(1);
		shadowOf(bars).receiveResult(intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitFor(() -> rows(bars) == 4 && CategoriesManager.getCategoriesCount() == 3);
		tapRow(bars, 0);
		waitFor(() -> rows(bars) == 2);
		assertEquals("Hinterhof 12", title(bars, 0));

		// The entries, through a Parcel as an Intent carries them.
		BarsBundlesQuery query = new BarsBundlesQuery(settings);
		query.getResponse();
		Parcel parcel = Parcel.obtain();
		query.getData().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BarsBundlesQueryData data = BarsBundlesQueryData.CREATOR.createFromParcel(parcel);
		assertEquals(query.getData().bundles.get(0).title, data.bundles.get(0).title);
	}

	@Test
	public void favouritesOnlineFillTheDataBaseThatOpensThemOffline() throws Exception {
		settings.setUser("u1-anna-token", "1", "Anna Visser", "");
		final BarsActivity online = open(BarsActivity.class, new Intent().putExtra("favorites", true));
		waitFor(() -> rows(online) == 3);
		DataBase db = new DataBase(online);
		assertEquals(3, db.getAllBars().size());
		db.close();

		// offline: NoConnectionActivity's offline choice lists them from the DataBase
		NoConnectionActivity noConnection = open(NoConnectionActivity.class, new Intent());
		noConnection.findViewById(R.id.tv_noconn_off).performClick();
		Intent intent = shadowOf(noConnection).getNextStartedActivity();
		final BarsActivity offline = open(BarsActivity.class, intent);
		assertEquals(3, rows(offline));
		assertEquals("The Copper Still", title(offline, 0));

		// and BarActivity shows the bar from the DataBase, in its offline form
		tapRow(offline, 0);
		BarActivity bar = open(BarActivity.class, shadowOf(offline).getNextStartedActivity());
		assertEquals("Prinsengracht 112", text(bar, R.id.tv_address));
		// Sunday's two slots, in the order the bar shows online
		assertEquals("12:00 - 16:00", text(bar, R.id.tv_working_time_1));
		assertEquals("18:00 - 01:00", text(bar, R.id.tv_working_time_2));
		assertEquals(bar.getString(R.string.offline_mode), text(bar, R.id.tv_wrong_info));

		// Stored again after a clear, as each sync does, a bar keeps its types once each.
		db = new DataBase(bar);
		Bar stored = db.getBarById(1);
		stored.types.add(new BarType(1, "Cocktail bar"));
		db.clear();
		db.addBar(stored);
		db.clear();
		db.addBar(stored);
		assertEquals(1, db.getBarById(1).types.size());
		db.close();
	}

	@Test
	public void backOnlineAfterTheOfflineChoiceABarOpensWithItsData() throws Exception {
		NoConnectionActivity noConnection = open(NoConnectionActivity.class, new Intent());
		noConnection.findViewById(R.id.tv_noconn_off).performClick();
		// the connection is back: the bars screen, all bars, the first one (Blue Anchor, not followed)
		final BarsActivity bars = entries();
		tapRow(bars, 0);
		waitFor(() -> rows(bars) == 10);
		tapRow(bars, 0);
		final BarActivity bar = open(BarActivity.class, next(bars, BarActivity.class));
		waitFor(() -> bar.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		assertEquals("Haarlemmerstraat 77", text(bar, R.id.tv_address));
	}
}
