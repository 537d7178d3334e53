/*
 * Sets up process-wide state when the app process starts: keeps the application context in a
 * static field for static getters, creates the typefaces, and gives the shared ImageLoader memory
 * and disk caching by default.
 */
package com.valrato;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrato.helpers.TypefaceManager;

public class ControlApplication extends Application {

	private static Context context;

	/**
	 * True from each process start until resetFirstCocktails is called, and nothing sets it back
	 * to true. It is not stored, so a new process starts with true again.
	 */
	private static boolean firstCocktails;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		firstCocktails = true;

		TypefaceManager.createTypefaces(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
	}

	/**
	 * The application context, for the helpers that are called without one.
	 */
	public static Context getContext() {
		return context;
	}

	public static boolean isFirstCocktails() {
		return firstCocktails;
	}

	public static void resetFirstCocktails() {
		firstCocktails = false;
	}
}
