/*
 * Lists countries and their cities in one ListView and lets the user pick a city. onCreate
 * installs an adapter over the countries field, which starts out empty. LoadTask then fetches
 * countries and cities in the background, merges the cities into the Countries object and
 * refreshes the list. The adapter maps each list position through Countries.getCountry and
 * getCity, so the row kind and the click handling both depend on that same position numbering. A
 * tap on a city row either saves the city with AppSettings.setCityId or hands it back, and then
 * the screen finishes with RESULT_OK.
 */
package com.valrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.CitiesQuery;
import com.valrato.query.CountriesQuery;
import com.valrato.types.City;
import com.valrato.types.Countries;
import com.valrato.types.Country;
import com.valrato.widgets.WebImageView;

/**
 * The choice of a city: each country followed by its cities. A tap stores the city in the
 * settings; with "mode" 3 the city is returned as "id" and "name" instead.
 */
public class CitiesActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	private Countries countries = new Countries();
	private CitiesAdapter adapter;

	public CitiesActivity() {
		super(R.layout.activity_cities);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new CitiesAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		new LoadTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Country rows give no city and do nothing.
		City city = countries.getCity(position);
		if (city == null)
			return;
		Intent intent = new Intent();
		// With mode 3 the settings are left untouched. Otherwise the returned Intent has no
		// extras. The caller gets RESULT_OK in both cases.
		if (getIntent().getIntExtra("mode", 0) == 3) {
			intent.putExtra("id", city.id);
			intent.putExtra("name", city.name);
		} else
			appSettings.setCityId(city.id);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class LoadTask extends QueryTask<Void, Void, CitiesQuery> {

		private CountriesQuery countriesQuery;

		@Override
		protected CitiesQuery doInBackground(Void... params) {
			// The two queries run one after the other on the same background thread, and the
			// countries query is kept in a field so onPostExecute can check it too.
			countriesQuery = new CountriesQuery(appSettings);
			countriesQuery.getResponse();
			CitiesQuery query = new CitiesQuery(appSettings);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(CitiesQuery query) {
			// Both queries must pass checkResult; otherwise the list keeps its previous content,
			// which is empty before the first successful load.
			if (checkResult(countriesQuery) && checkResult(query)) {
				countries = countriesQuery.getData().countries;
				countries.updateCities(query.getData().cities);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(query);
		}
	}

	/**
	 * The rows of Countries: a country, then its cities.
	 */
	private class CitiesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There is one row per country plus one per city. For example, 2 countries with 3 and
			// 4 cities give 2 + 7 = 9 rows.
			return countries.size() + countries.getCitiesCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 marks country rows and type 1 city rows, matching the two layouts, so
			// ListView hands back a row of the same layout for reuse and getView inflates only
			// when row is null.
			return countries.getCountry(position) != null ? 0 : 1;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			Country country = countries.getCountry(position);
			if (row == null)
				row = inflater.inflate(country != null ? R.layout.listitem_filter_country : R.layout.listitem_filter_city, parent, false);
			TextView name = (TextView) row.findViewById(R.id.tv_name);
			name.setTypeface(country != null ? TypefaceManager.typefaceProximaNovaBold : TypefaceManager.typefaceProximaNovaRegular);
			if (country != null) {
				name.setText(country.name);
				((WebImageView) row.findViewById(R.id.wiv_flag)).setImageURL(country.flag);
			} else
				name.setText(countries.getCity(position).name);
			return row;
		}
	}
}
