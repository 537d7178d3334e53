/*
 * Loads one brand in the background with BrandQuery and shows its picture, its caption in upper
 * case and its text once checkResult accepts the answer. onCreate reads the brand id into a field
 * before LoadTask starts, because the task reads that field.
 */
package com.valrato.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.query.BrandQuery;
import com.valrato.widgets.CocktailImage;

import java.util.Locale;

/**
 * Shows one brand loaded by the int "ID" extra: its picture, name and text.
 */
public class BrandActivity extends BasicActivity {

	private int ID;

	public BrandActivity() {
		super(R.layout.activity_brand);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "ID" extra yields 0, and that 0 is still sent to BrandQuery.
		ID = getIntent().getIntExtra("ID", 0);
		new LoadTask().execute();
	}

	private class LoadTask extends QueryTask<Void, Void, BrandQuery> {

		@Override
		protected BrandQuery doInBackground(final Void... params) {
			BrandQuery brandQuery = new BrandQuery(appSettings, ID);
			brandQuery.getResponse();
			return brandQuery;
		}

		@Override
		protected void onPostExecute(final BrandQuery brandQuery) {
			// The views are filled only when checkResult accepts the query, but the superclass's
			// onPostExecute runs either way.
			if (checkResult(brandQuery)) {
				BrandQuery.Data brand = brandQuery.getData();
				CocktailImage image = (CocktailImage) findViewById(R.id.image);
				image.setPicture(brand.picture);
				image.setCaption(brand.name.toUpperCase(Locale.getDefault()), 1.0f);
				((TextView) findViewById(R.id.tv_text)).setText(brand.text);
			}
			super.onPostExecute(brandQuery);
		}
	}
}
