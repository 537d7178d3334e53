package com.valrato.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import com.valrato.types.Bar4CreatePromote;
import com.valrato.types.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's settings. What must outlive the process is kept in SharedPreferences; the statics
 * live as long as the process.
 */
public class AppSettings {

	public static boolean offline = false;

	/**
	 * Contents come in English, so other device languages are offered a translation.
	 */
	public static boolean needTranslate = !Locale.getDefault().getLanguage().equalsIgnoreCase("en");

	public static ArrayList<Category> cocktailsTastes = new ArrayList<Category>();
	public static ArrayList<Category> cocktailsStyles = new ArrayList<Category>();
	public static ArrayList<Category> cocktailsGlasses = new ArrayList<Category>();
	public static ArrayList<Category> cocktailsIngredientsAlco = new ArrayList<Category>();
	public static ArrayList<Category> cocktailsIngrediendsNonAlco = new ArrayList<Category>();

	/**
	 * Navigation bar height in dp, as in layout navigation_bar.
	 */
	private static final int NAVIGATION_HEIGHT = 48;

	private Context context;
	private SharedPreferences prefs;
	private RecentBars recentBars;

	public AppSettings(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * No endpoint issues a device token, so it is made here once and kept.
	 */
	public String getContentToken() {
		String token = prefs.getString("content_token", "");
		if (token.length() == 0) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString("content_token", token).commit();
		}
		return token;
	}

	public String getUserToken() {
		return prefs.getString("user_token", "");
	}

	public String getUserId() {
		return prefs.getString("user_id", "");
	}

	public String getUserName() {
		return prefs.getString("user_name", "");
	}

	public String getUserAvatar() {
		return prefs.getString("user_avatar", "");
	}

	public void setUser(String token, String id, String name, String avatar) {
		prefs.edit().putString("user_token", token).putString("user_id", id).putString("user_name", name)
				.putString("user_avatar", avatar).commit();
	}

	public int getCityId() {
		return prefs.getInt("city_id", -1);
	}

	public void setCityId(int cityId) {
		prefs.edit().putInt("city_id", cityId).commit();
	}

	public boolean isFullMode() {
		return prefs.getBoolean("full_mode", false);
	}

	/**
	 * Only a purchase that went through sets this.
	 */
	public void setFullMode(boolean fullMode) {
		prefs.edit().putBoolean("full_mode", fullMode).commit();
	}

	/**
	 * Height in dp of a picture that fills the screen below the navigation bar.
	 */
	public int getFullHeight() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (metrics.heightPixels / metrics.scaledDensity) - NAVIGATION_HEIGHT;
	}

	public void setNewPromoteActivities(int count) {
		prefs.edit().putInt("new_promote_activities", count).commit();
	}

	/**
	 * The last known location, or one at 0, 0 when none is known.
	 */
	public Location getUserLocation() {
		Location location = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (Exception e) {
		}
		return location != null ? location : new Location(LocationManager.PASSIVE_PROVIDER);
	}

	/**
	 * The caller edits the returned list in place; each change is stored at once.
	 */
	public ArrayList<Bar4CreatePromote> getRecentlyUsedBars4CreatePromote() {
		if (recentBars == null) {
			recentBars = new RecentBars();
			Set<String> saved = prefs.getStringSet("recent_bars", new HashSet<String>());
			Bar4CreatePromote[] bars = new Bar4CreatePromote[saved.size()];
			for (String s : saved) {
				Bar4CreatePromote bar = Bar4CreatePromote.parse(s);
				bars[bar.ind] = bar;
			}
			for (Bar4CreatePromote bar : bars)
				recentBars.add(bar);
		}
		return recentBars;
	}

	/**
	 * Stores itself on the changes the caller makes, add(int, bar) and remove(int).
	 */
	private class RecentBars extends ArrayList<Bar4CreatePromote> {

		@Override
		public void add(int index, Bar4CreatePromote bar) {
			super.add(index, bar);
			save();
		}

		@Override
		public Bar4CreatePromote remove(int index) {
			Bar4CreatePromote bar = super.remove(index);
			save();
			return bar;
		}

		private void save() {
			Set<String> saved = new HashSet<String>();
			for (int i = 0; i < size(); i++)
				saved.add(get(i).toString(i));
			prefs.edit().putStringSet("recent_bars", saved).commit();
		}
	}
}
