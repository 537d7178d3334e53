package com.valrato.helpers;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the analytics service, which is not part of this build: the events are only
 * recorded in memory, in events.
 */
public class StatisticsHelper {

	public static final ArrayList<String> events = new ArrayList<String>();

	public static void sendCocktailEvent(Context context, String id, String name) {
		events.add("cocktail " + id + " " + name);
	}

	public static void sendCocktailsEvent(Context context) {
		events.add("cocktails");
	}
}
