/*
 * Robolectric tests for the promotes list and the flow that creates a promote. They also cover the
 * bar picker used by that flow, with its recent section, city switch and search, and the bar
 * recommendation reached when a search finds nothing. setUp stores city 1 in AppSettings before
 * each test. Tests that need another city overwrite it before showing a screen, because the
 * screens read the city when they start. latestMessage reads the text of whatever dialog the last
 * step raised.
 */
package com.valrato.activity;

import static com.valrato.TestServer.idle;
import static com.valrato.TestServer.next;
import static com.valrato.TestServer.row;
import static com.valrato.TestServer.scrollToEnd;
import static com.valrato.TestServer.show;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.query.BarQuery;
import com.valrato.query.CreatePromoteQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Bar4CreatePromote;
import com.valrato.types.Event4List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PromotesTest {

	@Rule
	public final TestServer server = new TestServer();

	/**
	 * Shared settings object; the screens read the city from these settings when they start.
	 */
	private AppSettings settings;

	@Before
	public void setUp() {
		settings = new AppSettings(RuntimeEnvironment.getApplication());
		// City 1 is the one the picker later receives as "Amsterdam".
		settings.setCityId(1);
	}

	/**
	 * Assumes the latest dialog is an AlertDialog; the cast fails for any other dialog type.
	 */
	private static String latestMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void promotesAreListedAndPagedUntilAShortPage() throws Exception {
		settings.setCityId(-1);
		PromotesActivity activity = show(PromotesActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// A page holds 10 promotes, so only the first page shows at start.
		assertEquals(10, list.getAdapter().getCount());
		row(list, 0).performClick();
		// Tapping row 0 starts EventActivity with that row's Event4List id as an int "ID" extra.
		assertEquals(((Event4List) list.getAdapter().getItem(0)).id, next(activity, EventActivity.class).getIntExtra("ID", -1));

		// 13 promotes to come: a full page, then a short one, after which scrolling asks for no more.
		scrollToEnd(list);
		idle(activity);
		assertEquals(13, list.getAdapter().getCount());
		// The second page held 3, fewer than 10, so a further scroll must not grow the list past
		// 13.
		scrollToEnd(list);
		idle(activity);
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_nothing).getVisibility());

		// Prague has none.
		settings.setCityId(5);
		// A fresh activity is shown because the city is read at start; with no promotes the
		// ll_nothing panel shows.
		activity = show(PromotesActivity.class, new Intent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nothing).getVisibility());
	}

	@Test
	public void aFullLastPageKeepsItsRows() throws Exception {
		// Berlin has 2 promotes to come: 8 more make exactly one full page of 10.
		settings.setCityId(3);
		// Each CreatePromoteQuery for bar 13 adds one promote in city 3 through the server, run
		// synchronously by getResponse.
		for (int i = 0; i < 8; i++)
			new CreatePromoteQuery(settings, 13, "Extra " + i, "", new Date(), null, null, null, null).getResponse();
		PromotesActivity activity = show(PromotesActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The first page is exactly 10, so scrolling asks for another page; that page brings
		// nothing.
		scrollToEnd(list);
		idle(activity);
		// The asked-for page must not drop the 10 rows already shown or bring up the nothing
		// panel.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_nothing).getVisibility());
	}

	@Test
	public void aPromoteIsCreatedForTheBarPickedOnlyWithABarAndAStartDate() throws Exception {
		PromotesActivity promotes = show(PromotesActivity.class, new Intent());
		ViewGroup navigation = (ViewGroup) promotes.findViewById(R.id.rl_navigation);
		// The last child of the navigation bar is the button that opens CreatePromoteActivity.
		navigation.getChildAt(navigation.getChildCount() - 1).performClick();
		CreatePromoteActivity create = show(CreatePromoteActivity.class, next(promotes, CreatePromoteActivity.class));
		// Row count of the server's promotes table before any attempt, to show that failed
		// attempts add nothing.
		int created = server.table("promotes").length();

		View btnCreate = create.findViewById(R.id.btn_create_event);
		// Create with no bar picked stops at the select_bar message.
		btnCreate.performClick();
		assertEquals(create.getString(R.string.select_bar), latestMessage());

		// The bar: picked among the city's bars.
		create.findViewById(R.id.tv_bar_name).performClick();
		idle(create);
		Intent pick = started(create, Bars4NewPromoteActivity.class);
		// The picker receives the current city's id and name from the create screen.
		assertEquals(1, pick.getIntExtra("city_id", -1));
		assertEquals("Amsterdam", pick.getStringExtra("city_name"));
		Bars4NewPromoteActivity bars = show(Bars4NewPromoteActivity.class, pick);
		ListView list = (ListView) bars.findViewById(R.id.listView);
		// The empty recent section's two headers, then the city's twelve bars.
		assertEquals(14, list.getAdapter().getCount());
		// Index 2 is the first bar, after the two headers at 0 and 1.
		String name = ((Bar4CreatePromote) list.getAdapter().getItem(2)).name;
		// The item click is what makes the picker set its result and finish.
		list.performItemClick(null, 2, 2);
		assertTrue(bars.isFinishing());
		Intent result = shadowOf(bars).getResultIntent();
		int barId = result.getIntExtra("bar_id", -1);
		// The picker's result is fed back to the create screen, which then shows the picked bar's
		// name.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals(name, text(create, R.id.tv_bar_name));

		((EditText) create.findViewById(R.id.et_caption)).setText("Quiz Night");
		((EditText) create.findViewById(R.id.et_description)).setText("Teams of four");
		btnCreate.performClick();
		// A bar, caption and description are still not enough; without a start date nothing is
		// sent, as the unchanged table count shows.
		assertEquals(create.getString(R.string.create_event_need_start_date), latestMessage());
		assertEquals(created, server.table("promotes").length());

		// The start date: today, as the date picker offers it.
		create.findViewById(R.id.et_start_date).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the dialog's listener fills the date field before it is read.
		ShadowLooper.idleMainLooper();
		assertFalse(((EditText) create.findViewById(R.id.et_start_date)).getText().toString().isEmpty());
		btnCreate.performClick();
		idle(create);
		assertEquals(create.getString(R.string.thank_you), latestMessage());
		// The third attempt succeeds with the thank_you message and exactly one new row.
		assertEquals(created + 1, server.table("promotes").length());

		// It lists in Promotes and among the bar's events.
		promotes = show(PromotesActivity.class, new Intent());
		list = (ListView) promotes.findViewById(R.id.listView);
		// The new promote may land on any row, so every row's title is checked.
		boolean listed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			listed |= ((Event4List) list.getAdapter().getItem(i)).title.equals("Quiz Night");
		assertTrue(listed);
		// BarQuery takes the id as a String, so the int from the picker result is converted.
		BarQuery query = new BarQuery(settings, Integer.toString(barId));
		query.getResponse();
		listed = false;
		for (Event4List event : query.getData().bar.events)
			listed |= event.title.equals("Quiz Night");
		assertTrue(listed);
	}

	/**
	 * Opens the picker for Amsterdam and clicks the first row whose Bar4CreatePromote has this
	 * name. Null items are skipped because headers have no item. The click makes the bar a recent
	 * one for later picker screens. Fails with an AssertionError when no row matches.
	 */
	private Bars4NewPromoteActivity pickBar(String name) throws Exception {
		Intent intent = new Intent().putExtra("city_id", 1).putExtra("city_name", "Amsterdam");
		Bars4NewPromoteActivity activity = show(Bars4NewPromoteActivity.class, intent);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null && name.equals(((Bar4CreatePromote) list.getAdapter().getItem(i)).name)) {
				list.performItemClick(null, i, i);
				return activity;
			}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void recentlyUsedBarsComeFirstOnceEachAndTheSearchAndCityNarrowTheBars() throws Exception {
		// Canal Lantern is picked twice, with Quiet Owl in between, to show duplicates collapse to
		// one entry, with the newest pick first.
		pickBar("Canal Lantern");
		pickBar("Quiet Owl");
		pickBar("Canal Lantern");
		Intent intent = new Intent().putExtra("city_id", 1).putExtra("city_name", "Amsterdam");
		Bars4NewPromoteActivity activity = show(Bars4NewPromoteActivity.class, intent);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Two headers, the two distinct recent bars and the city's 12 bars.
		assertEquals(2 + 2 + 12, list.getAdapter().getCount());
		assertEquals("Canal Lantern", ((Bar4CreatePromote) list.getAdapter().getItem(1)).name);
		assertEquals("Quiet Owl", ((Bar4CreatePromote) list.getAdapter().getItem(2)).name);
		// Index 3 is null: the second header, which ends the recent section.
		assertNull(list.getAdapter().getItem(3));

		// Another city, chosen in the cities screen.
		TextView city = (TextView) activity.findViewById(R.id.tv_city);
		assertEquals("Amsterdam", city.getText().toString());
		city.performClick();
		Intent cities = started(activity, CitiesActivity.class);
		// The cities screen is started with mode 3.
		assertEquals(3, cities.getIntExtra("mode", -1));
		// The cities screen's result carries the chosen city as "id" and "name" extras.
		shadowOf(activity).receiveResult(cities, Activity.RESULT_OK, new Intent().putExtra("id", 3).putExtra("name", "Berlin"));
		idle(activity);
		assertEquals("Berlin", city.getText().toString());
		// After the switch to Berlin the count is 6: the two headers and two recent bars remain,
		// and the city part shrinks to Berlin's 2 bars.
		assertEquals(2 + 2 + 2, list.getAdapter().getCount());

		// A search hides the recent section. One still loading when the next starts adds nothing.
		((SearchView) activity.findViewById(R.id.search)).setQuery("hof", true);
		((SearchView) activity.findViewById(R.id.search)).setQuery("salon", true);
		idle(activity);
		// One row and no headers: only the "salon" result, with the recent section hidden.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Spree Salon", ((Bar4CreatePromote) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void aBarThatIsNotFoundIsRecommended() throws Exception {
		Intent intent = new Intent().putExtra("city_id", 1).putExtra("city_name", "Amsterdam");
		Bars4NewPromoteActivity bars = show(Bars4NewPromoteActivity.class, intent);
		((SearchView) bars.findViewById(R.id.search)).setQuery("Moonshine", true);
		idle(bars);
		View nothing = bars.findViewById(R.id.ll_nothing);
		assertEquals(View.VISIBLE, nothing.getVisibility());
		nothing.findViewById(R.id.btn_nothing_recommend_bar).performClick();
		RecommendBarActivity activity = show(RecommendBarActivity.class, next(bars, RecommendBarActivity.class));
		((EditText) activity.findViewById(R.id.edit_title)).setText("Moonshine");
		((EditText) activity.findViewById(R.id.edit_address)).setText("Prinsengracht 1");
		((EditText) activity.findViewById(R.id.edit_city)).setText("Amsterdam");
		((EditText) activity.findViewById(R.id.edit_country)).setText("Netherlands");
		((EditText) activity.findViewById(R.id.edit_info)).setText("Cocktails on a boat");
		activity.findViewById(R.id.btn_recommend).performClick();
		idle(activity);
		// The recommend_bar_message dialog confirms the submission.
		assertEquals(activity.getString(R.string.recommend_bar_message), latestMessage());
		JSONArray recommended = server.table("recommended_bars");
		// The newest recommendation is the last row of the recommended_bars table; every field
		// typed must have reached it.
		JSONObject bar = recommended.getJSONObject(recommended.length() - 1);
		assertEquals("Moonshine", bar.getString("title"));
		assertEquals("Prinsengracht 1", bar.getString("address"));
		assertEquals("Netherlands", bar.getString("country"));
		assertEquals("Cocktails on a boat", bar.getString("info"));
		assertEquals("Amsterdam", bar.getString("city"));
	}
}
