/*
 * Robolectric tests drive the cocktail list screen, its full-mode purchase, search, filters and
 * paging, and the screen for recommending a cocktail, with a TestServer rule around each test.
 * Helpers open the list, find its views and push the purchase screen through to a result, which
 * some tests need before bundles, search and filters open. Most steps click a view, take the
 * started Intent with next, then idle the activity so pending loads finish before counts and texts
 * are asserted. Billing's paid flag is static; a test sets it before opening the list and tearDown
 * resets it.
 */
package com.valrato.activity;

import static com.valrato.TestServer.idle;
import static com.valrato.TestServer.next;
import static com.valrato.TestServer.row;
import static com.valrato.TestServer.show;
import static com.valrato.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.helpers.StatisticsHelper;
import com.valrato.settings.AppSettings;
import com.valrato.stubs.Billing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CocktailsActivityTest {

	/**
	 * JUnit builds this rule anew for each test, so its setup and teardown run around every test
	 * method.
	 */
	@Rule
	public final TestServer server = new TestServer();

	@After
	public void tearDown() {
		// The paid flag is static, so without this reset a test that set it to true would make
		// purchases succeed in every later test.
		Billing.setPaid(false);
	}

	/** Opens the list as the slide menu does. */
	static CocktailsActivity open() {
		return show(CocktailsActivity.class, new Intent().putExtra("bundleMode", 3));
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** The search / purchase button that CocktailsActivity adds to the navigation bar. */
	static View searchButton(Activity a) {
		// Takes the last child of the bar, so this only finds the button while it is added after
		// every other child of rl_navigation.
		ViewGroup navigation = (ViewGroup) a.findViewById(R.id.rl_navigation);
		return navigation.getChildAt(navigation.getChildCount() - 1);
	}

	static void buyFullMode(CocktailsActivity a) {
		searchButton(a).performClick();
		// In free mode the button starts the purchase screen instead of searching; its Intent is
		// used to build that screen, so the click's result can go back to the list.
		Intent intent = next(a, PurchaseFullModeActivity.class);
		PurchaseFullModeActivity purchase = Robolectric.buildActivity(PurchaseFullModeActivity.class, intent).setup().get();
		purchase.findViewById(R.id.btn_purchase).performClick();
		// A finished purchase screen is taken as success, and RESULT_OK goes back to the list; a
		// screen still open must be showing an alert, which is how the unpaid case ends.
		if (purchase.isFinishing())
			shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		else
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void freeModeShowsTheBundlesAndSixCocktailsAndAnUnpaidPurchaseStaysFree() throws Exception {
		CocktailsActivity a = open();
		ListView list = list(a);
		// Four rows: "All cocktails" with its count of 8, then three bundles, each showing its
		// get-access label.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("All cocktails", text(row(list, 0), R.id.tv_title));
		assertEquals("8", text(row(list, 0), R.id.tv_count));
		// a locked bundle shows its get-access label in free mode
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_get_access).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_get_access).getVisibility());

		// A bundle needs the full mode; so do the search and the filters.
		row(list, 1).performClick();
		// Consumes the Intent the locked bundle started, so that buyFullMode's own next finds the
		// one the search button starts.
		next(a, PurchaseFullModeActivity.class);
		buyFullMode(a);
		// Billing is unpaid here, so the purchase fails and full mode stays off.
		assertFalse(new AppSettings(a).isFullMode());

		row(list, 0).performClick();
		idle(a);
		// Free mode lists six cocktails plus one promo row: 6 + 1 = 7.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Aperol Spritz", text(row(list, 0), R.id.title));
		View promo = row(list, 6);
		assertEquals(View.GONE, promo.findViewById(R.id.rl_cocktail_info).getVisibility());
		// The promo row hides the cocktail info, and its text counts the hidden ones: 8 in all
		// minus 6 shown gives "+ 2 ".
		assertTrue(text(promo, R.id.tv_promo_text).startsWith("+ 2 "));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_filters).getVisibility());

		row(list, 1).performClick();
		// The second cocktail has id 5; the click passes that id as the "ID" extra and logs a
		// statistics event that names it.
		Intent cocktail = next(a, CocktailActivity.class);
		assertEquals(5, cocktail.getIntExtra("ID", -1));
		assertTrue(StatisticsHelper.events.contains("cocktail 5 Espresso Martini"));
	}

	@Test
	public void aPaidPurchaseOpensTheBundlesSearchAndFilters() throws Exception {
		Billing.setPaid(true);
		CocktailsActivity a = open();
		ListView list = list(a);
		// With the paid flag set, the purchase screen finishes and RESULT_OK reaches the list, so
		// full mode is on.
		buyFullMode(a);
		assertTrue(new AppSettings(a).isFullMode());

		row(list, 1).performClick();
		idle(a);
		assertEquals(4, list.getAdapter().getCount());
		a.onBackPressed();
		idle(a);
		// Back returns from the bundle's contents to the list of four bundle rows.
		assertEquals(4, list.getAdapter().getCount());

		// A search made while the list still loads replaces that load.
		row(list, 0).performClick();
		// No idle comes between the click and the search, so the load of all cocktails is still
		// pending when the query is submitted.
		searchButton(a).performClick();
		SearchView search = (SearchView) a.findViewById(R.id.search);
		// Passing true submits the query, as pressing search on the keyboard would.
		search.setQuery("gro", true);
		idle(a);
		// "gro" matches only Negroni among the eight, and the earlier load does not add its rows
		// afterwards.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Negroni", text(row(list, 0), R.id.title));

		search.setQuery("zzz", true);
		idle(a);
		// A query that matches nothing shows ll_nothing; its reset button brings back all 8.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nothing).getVisibility());
		a.findViewById(R.id.btn_reset_filter).performClick();
		idle(a);
		assertEquals(8, list.getAdapter().getCount());

		// The vocabularies are loaded before the filter screen opens.
		a.findViewById(R.id.btn_filters).performClick();
		// The idle lets the vocabulary loads finish before the filter screen's Intent is taken and
		// the taste list is checked.
		idle(a);
		Intent intent = next(a, FilterCoctailsActivity.class);
		assertEquals(6, AppSettings.cocktailsTastes.size());
		FilterCoctailsActivity filter = Robolectric.buildActivity(FilterCoctailsActivity.class, intent).setup().get();
		filter.findViewById(R.id.btn_alc_medium).performClick();
		filter.findViewById(R.id.btn_change_tastes).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView tastes = (ListView) dialog.findViewById(R.id.listView);
		// The dialog's rows follow the order of cocktailsTastes, so the index where "Sour" is
		// found is also its row.
		for (int i = 0; i < AppSettings.cocktailsTastes.size(); i++)
			if (AppSettings.cocktailsTastes.get(i).name.equals("Sour"))
				row(tastes, i).performClick();
		dialog.findViewById(R.id.btn_save).performClick();
		assertEquals("Sour", text(filter, R.id.tv_taste_value));
		filter.findViewById(R.id.btn_apply).performClick();
		assertTrue(filter.isFinishing());
		// The Intent handed back to the list holds no extras.
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent());
		idle(a);
		// Medium alcohol together with the Sour taste leaves three cocktails, in alphabetical
		// order.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Margarita", text(row(list, 0), R.id.title));
		assertEquals("Mojito", text(row(list, 1), R.id.title));
		assertEquals("Whisky Sour", text(row(list, 2), R.id.title));
	}

	@Test
	public void pagingStopsAtTheTotal() throws Exception {
		// The 22 copies of the first cocktail, ids 9 to 30, bring the data to 8 + 22 = 30
		// cocktails.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		JSONArray cocktails = data.getJSONArray("cocktails");
		for (int id = 9; id <= 30; id++)
			cocktails.put(new JSONObject(cocktails.getJSONObject(0).toString()).put("id", id).put("name", "Mojito " + id));
		File file = File.createTempFile("cocktails", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The server is started again on the enlarged data before the list opens.
		TestServer.start(file.getPath());
		Billing.setPaid(true);
		CocktailsActivity a = open();
		buyFullMode(a);
		ListView list = list(a);
		row(list, 0).performClick();
		idle(a);
		// The first page holds 25 of the 30.
		assertEquals(25, list.getAdapter().getCount());

		// First visible 20 plus 5 visible reaches the total of 25, so the list is at its end, and
		// the idle scroll state asks for the next page, which adds the last 5.
		a.scrollListener.onScroll(list, 20, 5, 25);
		a.scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle(a);
		assertEquals(30, list.getAdapter().getCount());

		a.scrollListener.onScroll(list, 25, 5, 30);
		a.scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// At 25 + 5 = 30 the total is reached, so scrolling to the end shows no loading row.
		assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());
	}

	@Test
	public void recommendingACocktailRefusesAMissingNameAndSendsOneWithACameraPhoto() throws Exception {
		CocktailsActivity list = open();
		list.findViewById(R.id.tv_recommend_cocktail).performClick();
		AddCocktailActivity a = show(AddCocktailActivity.class, next(list, AddCocktailActivity.class));

		a.findViewById(R.id.btn_send).performClick();
		// Sending with no name shows this message and sends nothing.
		assertEquals(a.getString(R.string.add_cocktail_name_missing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((TextView) a.findViewById(R.id.name)).setText("Basil Smash");
		((TextView) a.findViewById(R.id.desc)).setText("Gin, basil, lemon and sugar, shaken.");
		a.findViewById(R.id.btn_alc_full).performClick();
		a.findViewById(R.id.btn_choose_glass).performClick();
		Dialog glasses = ShadowDialog.getLatestDialog();
		row((ListView) glasses.findViewById(R.id.listView), 0).performClick();
		glasses.findViewById(R.id.btn_save).performClick();
		// Choosing the first glass in the dialog shows its picture on the form.
		assertEquals(View.VISIBLE, a.findViewById(R.id.civ_glass).getVisibility());

		// The result carries no data, so the screen has to read the photo from the file named in
		// the capture Intent's EXTRA_OUTPUT.
		shadowOf(a).receiveResult(takePhoto(a).intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) a.findViewById(R.id.photo)).getDrawable());
		// After a photo is taken the button shows the add_photo text.
		assertEquals(a.getString(R.string.add_photo), ((Button) a.findViewById(R.id.btn_take_photo)).getText().toString());

		a.findViewById(R.id.btn_send).performClick();
		idle(a);
		// A complete form gets the thank-you message once the send finishes.
		assertEquals(a.getString(R.string.thank_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Takes a photo with the camera app that the device offers; its picture is cocktail1.png. */
	private static ShadowActivity.IntentForResult takePhoto(AddCocktailActivity a) throws Exception {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		// Registers an activity for ACTION_IMAGE_CAPTURE, so the package manager reports a camera
		// app to the screen.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		a.findViewById(R.id.btn_take_photo).performClick();
		ViewGroup sources = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The second entry of the source chooser dialog is the camera.
		sources.getChildAt(1).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is copied to the path the capture Intent names, so that file exists when the
		// result comes back.
		Files.copy(Paths.get("stubs/pictures/cocktail1.png"), Paths.get(output.getPath()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return capture;
	}

	@Test
	public void aPhotoComesBackAfterTheScreenIsRecreatedAndAPictureWithNoFilePathIsSkipped() throws Exception {
		ActivityController<AddCocktailActivity> screen = Robolectric.buildActivity(AddCocktailActivity.class).setup();
		// A gallery whose provider gives no cursor.
		shadowOf(screen.get()).callOnActivityResult(AddCocktailActivity.CHOOSE_FROM_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		// A gallery result whose file path cannot be found sets no picture and does not fail.
		assertNull(((ImageView) screen.get().findViewById(R.id.photo)).getDrawable());

		// The screen is recreated while the camera is in front.
		ShadowActivity.IntentForResult capture = takePhoto(screen.get());
		// The capture was started by the first instance; the recreated one gets the result under
		// the same request code, so it must keep the output path across recreation.
		AddCocktailActivity a = screen.recreate().get();
		shadowOf(a).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) a.findViewById(R.id.photo)).getDrawable());
	}
}
