/*
 * Loads a drink with DrinkQuery and shows it as a captioned picture above text blocks built in
 * code. update rebuilds the llInfo container from the drink field, so it runs after the first load
 * and again after a translation. The translate button stays hidden until a load succeeds while
 * AppSettings.needTranslate is set. TranslateTask then asks for the drink's texts in the device
 * language, writes them into the same drink object and hides the button.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.CommonHelper;
import com.valrato.query.DrinkQuery;
import com.valrato.query.TranslateDrinkQuery;
import com.valrato.settings.AppSettings;
import com.valrato.types.Fact;
import com.valrato.widgets.CocktailImage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one drink loaded by the String "ID" extra: its history, how to drink it, what to drink it
 * with and its numbered facts, with a translation where AppSettings.needTranslate is set.
 */
public class DrinkActivity extends BasicActivity {

	private String ID;
	private DrinkQuery.Data drink;
	private CocktailImage image;
	private LinearLayout llInfo;
	private Button btnTranslate;

	public DrinkActivity() {
		super(R.layout.activity_drink);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ID = getIntent().getStringExtra("ID");
		image = (CocktailImage) findViewById(R.id.image);
		llInfo = (LinearLayout) findViewById(R.id.ll_info);
		btnTranslate = (Button) findViewById(R.id.btn_show_translation);
		btnTranslate.setVisibility(View.GONE);
		btnTranslate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// TranslateTask reads drink, which is set only by a successful load, and the
				// button becomes visible only after such a load.
				new TranslateTask().execute();
			}
		});

		new LoadTask().execute();
	}

	private class LoadTask extends QueryTask<Void, Void, DrinkQuery> {

		@Override
		protected DrinkQuery doInBackground(final Void... params) {
			DrinkQuery drinkQuery = new DrinkQuery(appSettings, ID);
			drinkQuery.getResponse();
			return drinkQuery;
		}

		@Override
		protected void onPostExecute(final DrinkQuery drinkQuery) {
			if (checkResult(drinkQuery)) {
				drink = drinkQuery.getData();
				update();
				if (AppSettings.needTranslate) btnTranslate.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(drinkQuery);
		}
	}

	private class TranslateTask extends QueryTask<Void, Void, TranslateDrinkQuery> {

		@Override
		protected TranslateDrinkQuery doInBackground(Void... params) {
			ArrayList<Integer> factsIds = new ArrayList<Integer>();
			// The facts' ids are sent with the request as one string made by
			// CommonHelper.getIndexesString, so the facts in the answer can be matched back by id.
			for (Fact fact : drink.facts) factsIds.add(fact.id);
			TranslateDrinkQuery query = new TranslateDrinkQuery(appSettings, ID, Locale.getDefault().getLanguage(), CommonHelper.getIndexesString(factsIds));
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(TranslateDrinkQuery query) {
			if (checkResult(query)) {
				TranslateDrinkQuery.Data data = query.getData();
				drink.history = data.history;
				drink.how_do = data.how_do;
				drink.with_drink = data.with_drink;
				// Facts are matched by id; one without a translation keeps its text.
				for (Fact fact : drink.facts) {
					for (Fact translated : data.facts) {
						// If the answer holds two translations for the same id, the last one in
						// data.facts wins.
						if (translated.id == fact.id) fact.text = translated.text;
					}
				}
				update();
				btnTranslate.setVisibility(View.GONE);
			}
			super.onPostExecute(query);
		}
	}

	private void update() {
		image.setPicture(drink.picture);
		image.setCaption(drink.name.toUpperCase(Locale.getDefault()), 1.0f);

		// Removing the old views first stops a second call, after a translation, from adding every
		// block twice.
		llInfo.removeAllViews();
		addText(R.string.drink_text_history, drink.history);
		addText(R.string.drink_text_how_drink, drink.how_do);
		addText(R.string.what_is_good, drink.with_drink);
		// The facts heading gets an empty text, so addText shows it alone, and it is added only
		// when there is at least one fact.
		if (drink.facts.size() > 0) addText(R.string.drink_text_interesting_facts, "");
		for (int i = 0; i < drink.facts.size(); i++) {
			// Facts are numbered from 1 in list order, so the third fact shows "3".
			View itemView = inflater.inflate(R.layout.block_fact, llInfo, false);
			((TextView) itemView.findViewById(R.id.tv_number)).setText(Integer.toString(i + 1));
			((TextView) itemView.findViewById(R.id.tv_text)).setText(drink.facts.get(i).text);
			llInfo.addView(itemView);
		}
	}

	/**
	 * A heading with its text under it; an empty text shows the heading alone.
	 */
	private void addText(int title, String text) {
		View view = inflater.inflate(R.layout.element_text_with_header, llInfo, false);
		((TextView) view.findViewById(R.id.int_text_title)).setText(title);
		TextView tvText = (TextView) view.findViewById(R.id.int_text_text);
		tvText.setText(text);
		if (text.length() == 0) tvText.setVisibility(View.GONE);
		llInfo.addView(view);
	}
}
