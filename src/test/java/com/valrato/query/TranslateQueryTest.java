/*
 * Checks that the cocktail and drink translation queries build their data with empty lists when
 * the JSON response lacks those lists. The response field is set directly, so no request is made.
 */
package com.valrato.query;

import static org.junit.Assert.assertEquals;

import com.valrato.settings.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslateQueryTest {

	@Test
	public void aTranslationWithoutItsListGivesAnEmptyOne() throws Exception {
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		TranslateCocktailQuery cocktail = new TranslateCocktailQuery(settings, "1", "de");
		// An empty object must give an empty blocks list rather than a null or a failure.
		cocktail.mJSONResponse = new JSONObject();
		assertEquals(0, cocktail.getData().blocks.size());

		TranslateDrinkQuery drink = new TranslateDrinkQuery(settings, "1", "de", "");
		// Only history is present, so facts must come back empty while history is read.
		drink.mJSONResponse = new JSONObject("{\"translations\": {\"history\": \"Seit 1862\"}}");
		TranslateDrinkQuery.Data data = drink.getData();
		assertEquals("Seit 1862", data.history);
		assertEquals(0, data.facts.size());
	}
}
