/*
 * Builds a paged GET request for cocktails, either the general list or one bundle's list, and
 * parses the returned count and cocktails. For each filter, the filter constructor uses its
 * argument when non-null and otherwise the static CocktailsFilter state. That state is read once
 * during construction, so later changes to it do not alter a query already built. The bundle
 * constructor sends no filters and no sort. getData keeps the cocktails parsed before any
 * exception and logs that exception.
 */
package com.valrato.query;

import android.util.Log;

import com.valrato.helpers.CocktailsFilter;
import com.valrato.helpers.CommonHelper;
import com.valrato.settings.AppSettings;
import com.valrato.types.Cocktail;

import java.util.ArrayList;

import org.json.JSONArray;

public class CocktailsQuery extends WebQuery {
	public class Data extends WebQueryData {
		public int count;
		public ArrayList<Cocktail> cocktails;

		public Data() {
			cocktails = new ArrayList<Cocktail>();
		}
	}

	public CocktailsQuery(final AppSettings settings, int bundle_id, ArrayList<Integer> proof, ArrayList<Integer> tastes, ArrayList<Integer> styles, ArrayList<Integer> glasses,
			ArrayList<Integer> ingr, int sort, int offset, int limit, String filter) {
		super("GET");
		// A bundle_id of 0 selects the general list; any other value targets that bundle and is
		// sent as bundle_id.
		if (bundle_id == 0)
			mURLBuilder.setPath("cocktails/listV2");
		else {
			mURLBuilder.setPath("cocktails/GetBundleCocktail");
			mURLBuilder.setParameter("bundle_id", Integer.toString(bundle_id));
		}
		mURLBuilder.setParameter("device_token", settings.getContentToken());
		mURLBuilder.setParameter("user_token", settings.getUserToken());
		mURLBuilder.setParameter("user_id", settings.getUserId());
		mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
		mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(limit));
		// The name filter is sent only when non-empty; both null and "" leave it out.
		if (filter != null && filter.length() > 0) {
			mURLBuilder.setParameter("name", filter);
		}
		// A non-null proof list is sent as given, even when empty; null falls back to the
		// CocktailsFilter strength flags.
		if (proof != null)
			mURLBuilder.setParameter("proof", CommonHelper.getIndexesString(proof));
		else {
			// Flags are appended in the order low, medium, full, non, with a comma before every
			// value except the first. With strong_low and strong_full set, str becomes STRONG_LOW,
			// a comma, then STRONG_FULL. With no flag set, proof is not sent.
			String str = "";
			if (CocktailsFilter.strong_low) {
				if (str.length() > 0)
					str += ",";
				str += Integer.toString(CocktailsFilter.STRONG_LOW);
			}
			if (CocktailsFilter.strong_medium) {
				if (str.length() > 0)
					str += ",";
				str += Integer.toString(CocktailsFilter.STRONG_MEDIUM);
			}
			if (CocktailsFilter.strong_full) {
				if (str.length() > 0)
					str += ",";
				str += Integer.toString(CocktailsFilter.STRONG_FULL);
			}
			if (CocktailsFilter.strong_non) {
				if (str.length() > 0)
					str += ",";
				str += Integer.toString(CocktailsFilter.STRONG_NON);
			}
			if (str.length() > 0)
				mURLBuilder.setParameter("proof", str);
		}

		if (tastes != null)
			mURLBuilder.setParameter("tastes", CommonHelper.getIndexesString(tastes));
		else if (CocktailsFilter.tastes != null && CocktailsFilter.tastes.size() > 0)
			mURLBuilder.setParameter("tastes", CommonHelper.getIndexesString(CocktailsFilter.tastes));

		if (styles != null)
			mURLBuilder.setParameter("styles", CommonHelper.getIndexesString(styles));
		else if (CocktailsFilter.styles != null && CocktailsFilter.styles.size() > 0)
			mURLBuilder.setParameter("styles", CommonHelper.getIndexesString(CocktailsFilter.styles));

		if (glasses != null)
			mURLBuilder.setParameter("glass", CommonHelper.getIndexesString(glasses));
		else if (CocktailsFilter.glasses != null && CocktailsFilter.glasses.size() > 0)
			mURLBuilder.setParameter("glass", CommonHelper.getIndexesString(CocktailsFilter.glasses));

		if (ingr != null)
			mURLBuilder.setParameter("ingr", CommonHelper.getIndexesString(ingr));
		else {
			// Alcoholic ingredient indexes come first, then the non-alcoholic ones after a comma.
			// When only the non-alcoholic list is set, no leading comma is added because str is
			// still empty.
			String str = "";

			if (CocktailsFilter.alcoIngr != null && CocktailsFilter.alcoIngr.size() > 0) {
				str = CommonHelper.getIndexesString(CocktailsFilter.alcoIngr);
			}
			if (CocktailsFilter.nonAlcoIngr != null && CocktailsFilter.nonAlcoIngr.size() > 0) {
				if (str.length() > 0)
					str += ",";
				str += CommonHelper.getIndexesString(CocktailsFilter.nonAlcoIngr);
			}
			if (str.length() > 0)
				mURLBuilder.setParameter("ingr", str);
		}

		// sort is always sent: a nonzero argument wins, and 0 means the value of
		// CocktailsFilter.sort is used.
		if (sort != 0)
			mURLBuilder.setParameter("sort", Integer.toString(sort));
		else
			mURLBuilder.setParameter("sort", Integer.toString(CocktailsFilter.sort));

		mURLBuilder.setParameter("filterType", Integer.toString(CocktailsFilter.contain));
	}

	public CocktailsQuery(final AppSettings settings, final int bundle_id, final int offset, final int limit) {
		super("GET");
		mURLBuilder.setPath("cocktails/GetBundleCocktail");
		mURLBuilder.setParameter("device_token", settings.getContentToken());
		mURLBuilder.setParameter("user_token", settings.getUserToken());
		mURLBuilder.setParameter("user_id", settings.getUserId());
		mURLBuilder.setParameter("bundle_id", Integer.toString(bundle_id));
		mURLBuilder.setParameter(LIST_OFFSET, Integer.toString(offset));
		mURLBuilder.setParameter(LIST_LIMIT, Integer.toString(limit));
	}

	@Override
	public Data getData() {
		Data data = new Data();
		if (getResult()) {
			try {
				data.count = mJSONResponse.optInt("count");
				final JSONArray jsonArray = mJSONResponse.getJSONArray("cocktails");
				for (int i = 0; i < jsonArray.length(); i++) {
					data.cocktails.add(Cocktail.parse(jsonArray.getJSONObject(i)));
				}
			} catch (Exception e) {
				Log.d("", e.toString());
			}
		}
		return data;
	}
}
