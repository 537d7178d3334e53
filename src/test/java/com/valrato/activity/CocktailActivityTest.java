/*
 * Drives the cocktail screen under Robolectric against the stub server that the TestServer rule
 * restarts for each test, together with the drink, review and brand screens it links to. The
 * static open builds the screen with an int "ID" and waits until the list view shows. Tests then
 * read the ingredient rows through values and the adapter's rows through row and blockText, and
 * check started intents through next and the shadow. Locale and needTranslate are global, and
 * tearDown puts them back to US and false.
 */
package com.valrato.activity;

import static com.valrato.TestServer.login;
import static com.valrato.TestServer.next;
import static com.valrato.TestServer.row;
import static com.valrato.TestServer.started;
import static com.valrato.TestServer.tap;
import static com.valrato.TestServer.text;
import static com.valrato.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrato.R;
import com.valrato.TestServer;
import com.valrato.settings.AppSettings;
import com.valrato.twitter.TwitterApp;
import com.valrato.widgets.ImagesViewer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CocktailActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@After
	public void tearDown() {
		// Two tests switch to German with translation on, and these globals would otherwise carry
		// into later tests in the same run.
		AppSettings.needTranslate = false;
		Locale.setDefault(Locale.US);
	}

	/** Opens a cocktail as the list does and waits until it is shown. */
	static CocktailActivity open(int id) throws Exception {
		// The cocktail ID goes as an int. The bar, drink and review screens the links start
		// receive their IDs as Strings, which opened checks.
		Intent intent = new Intent().putExtra("ID", id).putExtra("name", "Mojito");
		final CocktailActivity activity = Robolectric.buildActivity(CocktailActivity.class, intent).setup().get();
		// The list view turns visible once the cocktail has loaded.
		waitFor(() -> activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
		return activity;
	}

	/**
	 * One entry per ingredient row, read from each row's value view in order, so a unit switch is
	 * checked for every row at once.
	 */
	static String[] values(LinearLayout ingredients) {
		String[] values = new String[ingredients.getChildCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = text(ingredients.getChildAt(i), R.id.tv_value);
		return values;
	}

	@Test
	public void cocktailLoadsAndShowsWithIngredientUnits() throws Exception {
		CocktailActivity activity = open(1);

		assertEquals("Muddle", text(activity, R.id.tv_method_value));
		assertEquals("Highball", text(activity, R.id.tv_glass_value));
		assertEquals("3", text(activity, R.id.counter));
		assertTrue(activity.findViewById(R.id.btn_alc_medium).isSelected());
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_styles)).getChildCount());
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		assertEquals(5 + 2, listView.getAdapter().getCount());

		LinearLayout ingredients = (LinearLayout) activity.findViewById(R.id.ll_ingr);
		// Ounces are the default. Grams and leaves have no liquid form and stay the same under
		// every unit.
		assertArrayEquals(new String[] { "1.5 oz.", "1 oz.", "10 gr.", "8 leaves", "2 oz." }, values(ingredients));
		activity.findViewById(R.id.btn_cl).performClick();
		// Each ounce becomes three centilitres: 1.5 oz. gives 4.5 cl. and 2 oz. gives 6 cl.
		assertArrayEquals(new String[] { "4.5 cl.", "3 cl.", "10 gr.", "8 leaves", "6 cl." }, values(ingredients));
		// Millilitres are the centilitre value times ten.
		activity.findViewById(R.id.btn_ml).performClick();
		// Selecting ml deselects cl, so only one unit button stays selected.
		assertFalse(activity.findViewById(R.id.btn_cl).isSelected());
		assertArrayEquals(new String[] { "45 ml.", "30 ml.", "10 gr.", "8 leaves", "60 ml." }, values(ingredients));

		activity.findViewById(R.id.ll_method).performClick();
		// The method dialog shows the value in a view with the same id, found under the dialog's
		// decor view, not the activity's.
		assertEquals("Muddle", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_method_value));
	}

	@Test
	public void likeLogsInFirst() throws Exception {
		CocktailActivity activity = open(2);
		// Cocktail 2 starts with one like, so once the user is logged in and has liked it the
		// counter reads 2.
		assertEquals("1", text(activity, R.id.counter));

		View like = activity.findViewById(R.id.button);
		like.performClick();
		// Without a stored token, the like opens the login screen for a result instead of liking.
		Intent login = started(activity, LoginReqquiredActivity.class);
		// The user logs in as the login screens do, and the like goes on.
		login("u1-anna-token", "1");
		// RESULT_OK, delivered after the token is saved, carries on the pending like with no
		// second click.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> like.isSelected());
		assertEquals("2", text(activity, R.id.counter));
		// Reopened, the cocktail is liked by this user.
		assertTrue(open(2).findViewById(R.id.button).isSelected());
	}

	@Test
	public void translateAndShare() throws Exception {
		// Both the German locale and needTranslate are set before the screen is built, since the
		// screen is built only after both hold.
		Locale.setDefault(Locale.GERMANY);
		AppSettings.needTranslate = true;
		CocktailActivity activity = open(1);
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// Before translation, the block heading shows the stub's English text.
		assertEquals("HISTORY", blockText(listView, 1, R.id.tv_reviewone_block1));

		activity.findViewById(R.id.btn_show_translation).performClick();
		waitFor(() -> activity.findViewById(R.id.btn_show_translation).getVisibility() == View.GONE);
		assertEquals("GESCHICHTE", blockText(listView, 1, R.id.tv_reviewone_block1));
		assertEquals("Rum und Crushed Ice dazugeben.", text(((LinearLayout) row(listView, 3)).getChildAt(1), R.id.tv_text));

		activity.findViewById(R.id.iv_facebook).performClick();
		activity.findViewById(R.id.iv_twitter).performClick();
		// Both share buttons post to the stub, which should then hold two entries. Their order is
		// not checked.
		waitFor(() -> TwitterApp.request("GET", "shared").getJSONArray("shares").length() == 2);
		// JSON escapes slashes as \/, so they are unescaped before the link path is matched.
		String shares = TwitterApp.request("GET", "shared").toString().replace("\\/", "/");
		assertTrue(shares, shares.contains("\"title\":\"Mojito\"") && shares.contains("share/cocktails/1\""));
		assertTrue(shares, shares.contains("\"status\":\"A cocktail worth trying. http://"));
	}

	static String blockText(ListView listView, int position, int id) {
		return text(row(listView, position), id);
	}

	/** The screen that the activity started last, and its "ID" extra. */
	static Intent opened(Activity activity, Class<?> screen, Object id) {
		Intent intent = next(activity, screen);
		// Extras keep their type, so a String "1" and an int 1 differ. This checks the ID's type
		// as well as its value.
		assertEquals(id, intent.getExtras().get("ID"));
		return intent;
	}

	@Test
	public void linksOpenDrinkReviewBrandBarAndCocktail() throws Exception {
		CocktailActivity activity = open(1);
		LinearLayout ingredients = (LinearLayout) activity.findViewById(R.id.ll_ingr);
		// The second ingredient starts nothing when clicked, so the queue stays empty, while the
		// first opens a drink with ID "1".
		ingredients.getChildAt(1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		ingredients.getChildAt(0).performClick();
		Intent drink = opened(activity, DrinkActivity.class, "1");

		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// Row 5 holds an image strip. viewer.next moves it one page, and each page opens another
		// kind of screen; the last opens a web address with a plain VIEW intent.
		ImagesViewer viewer = (ImagesViewer) row(listView, 5).findViewById(R.id.viewer);
		tap(viewer);
		opened(activity, BarActivity.class, "1");
		viewer.next();
		tap(viewer);
		opened(activity, CocktailActivity.class, 4);
		viewer.next();
		tap(viewer);
		opened(activity, DrinkActivity.class, "1");
		viewer.next();
		tap(viewer);
		Intent review = opened(activity, ReviewActivity.class, "1");
		viewer.next();
		tap(viewer);
		Intent brand = opened(activity, BrandActivity.class, 1);
		viewer.next();
		tap(viewer);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=mojito-how-to", video.getDataString());

		Locale.setDefault(Locale.GERMANY);
		AppSettings.needTranslate = true;
		// The drink intent captured earlier is replayed in a new activity, now with German and
		// translation on.
		final DrinkActivity drinkActivity = Robolectric.buildActivity(DrinkActivity.class, drink).setup().get();
		final LinearLayout drinkInfo = (LinearLayout) drinkActivity.findViewById(R.id.ll_info);
		// Six info rows mean the drink has loaded. Before translation the first and sixth rows
		// hold English text.
		waitFor(() -> drinkInfo.getChildCount() == 6);
		assertEquals("Rum was first distilled from molasses on Caribbean sugar plantations.", text(drinkInfo.getChildAt(0), R.id.int_text_text));
		assertEquals("White rum is often aged, then filtered clear.", text(drinkInfo.getChildAt(5), R.id.tv_text));
		drinkActivity.findViewById(R.id.btn_show_translation).performClick();
		waitFor(() -> drinkActivity.findViewById(R.id.btn_show_translation).getVisibility() == View.GONE);
		assertEquals("Dunkle Schokolade, Limette, Cola.", text(drinkInfo.getChildAt(2), R.id.int_text_text));
		assertEquals("Weisser Rum reift oft und wird dann klar gefiltert.", text(drinkInfo.getChildAt(5), R.id.tv_text));

		final ReviewActivity reviewActivity = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
		final LinearLayout reviewInfo = (LinearLayout) reviewActivity.findViewById(R.id.ll_info);
		// Nine info rows mean the review has loaded.
		waitFor(() -> reviewInfo.getChildCount() == 9);
		assertEquals("THE CLASSICS", text(reviewInfo.getChildAt(1), R.id.tv_reviewone_block2));
		assertEquals("Whisky Sour", text(reviewInfo.getChildAt(7), R.id.tv_text));

		final BrandActivity brandActivity = Robolectric.buildActivity(BrandActivity.class, brand).setup().get();
		// The brand text starts empty, so any text means the load is done.
		waitFor(() -> text(brandActivity, R.id.tv_text).length() > 0);
		assertEquals("A small distillery that ages its rum in old sherry casks.", text(brandActivity, R.id.tv_text));
	}
}
